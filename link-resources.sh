#!/usr/bin/env bash
# Run by the build (pom.xml) after Maven copied the AARs to target/aars and target/test-aars:
# unpacks them, links the app's and the libraries' resources with Debian's aapt into
# target/resources.ap_ and the libraries' R classes, and puts the libraries' classes on the class
# paths. The app's own R stays the hand-written src/main/java/.../R.java.
set -euo pipefail
t=target
mkdir -p $t/aar $t/test-aar $t/generated-sources/aapt
res=(-S src/main/res)
pkgs=()
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
    if [ -d "$d/res" ]; then
        # aapt v1 rejects the <id name="x"/> shorthand.
        find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
done
for aar in $t/test-aars/*.aar; do
    unzip -qo "$aar" classes.jar -d $t/test-aar
    unzip -qo $t/test-aar/classes.jar -d $t/test-classes
done
# --custom-package keeps aapt from writing a second net.pelvivex.filemanager.R.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --custom-package androidx.core --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $t/generated-sources/aapt -F $t/resources.ap_
