/*
 * Shows a list of File objects as rows with a name and a folder or file icon, and reports row taps
 * through OnFileClickListener. updateData replaces the whole list, and each holder's click handler
 * looks up the tapped File in that current list by adapter position.
 */
package net.pelvivex.filemanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.io.File

class FileAdapter(
    private var fileList: List<File>,
    private val listener: OnFileClickListener
) : RecyclerView.Adapter<FileAdapter.FileViewHolder>() {

    // Receives the clicked File object
    interface OnFileClickListener {
        fun onFileClick(file: File)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to its parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_file_folder, parent, false)
        return FileViewHolder(view)
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val file = fileList[position]
        holder.fileName.text = file.name
        if (file.isDirectory) {
            // Folder icon
            holder.fileIcon.setImageResource(R.drawable.folder)
        } else {
            // File icon
            holder.fileIcon.setImageResource(R.drawable.file)
        }
    }

    override fun getItemCount(): Int = fileList.size

    fun updateData(newFileList: List<File>) {
        fileList = newFileList
        // Every row is rebound, with no per-item change animations.
        notifyDataSetChanged()
    }

    /**
     * Inner, so clicks read the adapter's current fileList after any updateData.
     */
    inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fileIcon: ImageView = itemView.findViewById(R.id.iv_file_icon)
        val fileName: TextView = itemView.findViewById(R.id.tv_file_name)

        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                // A row can report NO_POSITION while it is being removed, so such taps are
                // ignored.
                if (position != RecyclerView.NO_POSITION) {
                    listener.onFileClick(fileList[position]) // Pass the File object
                }
            }
        }
    }
}
