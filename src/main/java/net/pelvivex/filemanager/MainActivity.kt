package net.pelvivex.filemanager

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.File

class MainActivity : AppCompatActivity(), FileAdapter.OnFileClickListener {

    private lateinit var tvCurrentPath: TextView
    private lateinit var searchView: SearchView
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvNoFiles: TextView
    private lateinit var fileAdapter: FileAdapter
    private var currentPath: File = Environment.getExternalStorageDirectory()
    // Stores the full list of files from the current directory before filtering
    private var allFilesList: List<File> = emptyList()

    // Permission related views
    private lateinit var fileManagerContent: LinearLayout
    private lateinit var permissionPromptLayout: LinearLayout
    private lateinit var btnGrantPermission: Button


    /**
     * Registered as a property initializer so it exists before the activity starts. The result
     * code is ignored, and the permission is read again instead.
     */
    private val manageStoragePermissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            checkPermissionAndLoadFiles()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Initialize Views
        tvCurrentPath = findViewById(R.id.tv_current_path)
        searchView = findViewById(R.id.search_view)
        recyclerView = findViewById(R.id.recycler_view_files)
        tvNoFiles = findViewById(R.id.tv_no_files)
        fileManagerContent = findViewById(R.id.file_manager_content)
        permissionPromptLayout = findViewById(R.id.permission_prompt_layout)
        btnGrantPermission = findViewById(R.id.btn_grant_permission)


        recyclerView.layoutManager = LinearLayoutManager(this)
        fileAdapter = FileAdapter(emptyList(), this)
        recyclerView.adapter = fileAdapter

        // Set up permission button listener
        btnGrantPermission.setOnClickListener {
            requestManageStoragePermission()
        }


        // Set up SearchView listener
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Not used for live filtering
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                filterFiles(newText ?: "")
                return true
            }
        })

        // Make tvCurrentPath clickable for navigation
        tvCurrentPath.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onResume() {
        super.onResume()
        // Check permission status every time activity resumes

        checkPermissionAndLoadFiles()

    }

    private fun checkPermissionAndLoadFiles() {

        // Storage permission check for Android 11 (API 30) and above

        if (Environment.isExternalStorageManager()) {
            permissionPromptLayout.visibility = View.GONE
            fileManagerContent.visibility = View.VISIBLE
            listFiles(currentPath) // Load files if permission granted
            // Keeps the list matching a query that is still in the box, e.g. after returning from a viewer app
            if (searchView.query.isNotEmpty()) filterFiles(searchView.query.toString())
        } else {
            permissionPromptLayout.visibility = View.VISIBLE
            fileManagerContent.visibility = View.GONE
            tvNoFiles.visibility = View.GONE // Hide no files message
        }

    }

    private fun requestManageStoragePermission() {

        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
        // The package URI opens this app's own toggle rather than the full list of apps.
        intent.data = Uri.fromParts("package", packageName, null)
        manageStoragePermissionLauncher.launch(intent)

    }

    private fun listFiles(directory: File) {
        // Set before the existence check, so the breadcrumb and Back still work from a directory
        // that failed to list.
        currentPath = directory
        displayTappablePath(currentPath.absolutePath)

        if (directory.exists() && directory.isDirectory) {
            try {
                // listFiles() returns null when the directory can't be read, which is shown as an
                // empty directory. The false key sorts before true, so directories come first. For
                // example, [b.txt, Zed, a.txt, apps] becomes [apps, Zed, a.txt, b.txt].
                allFilesList = (directory.listFiles()?.toList() ?: emptyList()).sortedWith(
                    // Sort to show directories first, then files, both alphabetically
                    compareBy({ !it.isDirectory }, { it.name.lowercase() })
                )

                fileAdapter.updateData(allFilesList)

                if (allFilesList.isEmpty()) {
                    tvNoFiles.visibility = View.VISIBLE
                    tvNoFiles.text = "No files or folders in this directory."
                } else {
                    tvNoFiles.visibility = View.GONE
                }
            } catch (e: Exception) {
                Toast.makeText(this, "Error listing files: ${e.message}", Toast.LENGTH_LONG).show()
                tvNoFiles.visibility = View.VISIBLE
                tvNoFiles.text = "An error occurred: ${e.message}"
                fileAdapter.updateData(emptyList())
                // Cleared so a later search can't match entries from the previous directory.
                allFilesList = emptyList()
            }
        } else {
            Toast.makeText(this, "Directory does not exist or is not valid.", Toast.LENGTH_LONG).show()
            tvNoFiles.visibility = View.VISIBLE
            tvNoFiles.text = "Could not access directory: ${directory.absolutePath}"
            fileAdapter.updateData(emptyList())
            allFilesList = emptyList()
        }
    }

    // Displays the current path in the TextView with tappable segments
    private fun displayTappablePath(fullPath: String) {
        val rootPath = Environment.getExternalStorageDirectory().absolutePath
        // If fullPath does not contain rootPath, the whole path is returned and every part of it
        // follows the root label.
        val relativePath = fullPath.substringAfter(rootPath)
        val segments = mutableListOf<String>()

        // Add "Device" as the root segment if the root directory is named "0"
        val deviceRootName = File(rootPath).name
        segments.add(if (deviceRootName == "0") "Device" else deviceRootName)

        // Add segments from the relative path
        relativePath.split(File.separatorChar).filter { it.isNotEmpty() }.forEach {
            segments.add(it)
        }

        val displayString = segments.joinToString("/")
        val spannableString = SpannableString(displayString)
        var currentSegmentPath = rootPath
        var lastIndex = 0

        segments.forEachIndexed { index, segment ->
            val startIndex = displayString.indexOf(segment, lastIndex)
            val endIndex = startIndex + segment.length

            // Construct the actual path for this segment; the root label stays at the root path
            if (index > 0) {
                currentSegmentPath = currentSegmentPath + File.separator + segment
            }

            // Create a File object for this segment's path
            val targetDirectory = File(currentSegmentPath)
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    listFiles(targetDirectory)
                    // Clearing the query fires onQueryTextChange(""). Doing this after listFiles
                    // makes the filter reset to the new directory's full list.
                    searchView.setQuery("", false)
                }
            }
            spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            lastIndex = endIndex
        }
        tvCurrentPath.text = spannableString
    }

    // Implements FileAdapter.OnFileClickListener interface
    override fun onFileClick(file: File) {
        if (file.isDirectory) {
            listFiles(file) // Navigate into the directory
            searchView.setQuery("", false) // Clear search when navigating
        } else {
            openFile(file) // Open the file
        }
    }

    private fun openFile(file: File) {
        try {
            // The authority must match the FileProvider declared for this app. Files outside its
            // configured paths throw here and end up in the Toast below.
            val uri: Uri = FileProvider.getUriForFile(this, "${packageName}.provider", file)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, getMimeType(file.absolutePath))
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            // This throws when no installed app handles the MIME type, and that is caught below.
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "Could not open file: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun getMimeType(path: String): String {
        // Taken from the file name itself, as a URL parser finds none in names with spaces
        val extension = File(path).extension
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())
        return type ?: "*/*" // Default to all types if unknown
    }

    // onBackPressed override to handle navigation up
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back navigation stops at the storage root, or at a path with no parent. Either way, the
        // press goes to the default handler instead.
        if (currentPath.path != Environment.getExternalStorageDirectory().path && currentPath.parentFile != null) {
            currentPath.parentFile?.let {
                listFiles(it)
                searchView.setQuery("", false) // Clear search
            }
        } else {
            super.onBackPressed() // Exit app or close activity
        }
    }

    // Filters the file list based on the search query
    private fun filterFiles(query: String) {
        val filteredList = if (query.isEmpty()) {
            allFilesList
        } else {
            allFilesList.filter {
                it.name.contains(query, ignoreCase = true)
            }
        }
        fileAdapter.updateData(filteredList)

        // Tells a search with no matches apart from an empty directory. Matching is a
        // case-insensitive substring, so "doc" matches "MyDocs.txt".
        if (filteredList.isEmpty() && allFilesList.isNotEmpty()) {
            tvNoFiles.visibility = View.VISIBLE
            tvNoFiles.text = "No results found for \"$query\"."
        } else if (filteredList.isEmpty() && allFilesList.isEmpty()) {
            // This case handles when the current directory is empty
            tvNoFiles.visibility = View.VISIBLE
            tvNoFiles.text = "No files or folders in this directory."
        } else {
            tvNoFiles.visibility = View.GONE
        }
    }
}
