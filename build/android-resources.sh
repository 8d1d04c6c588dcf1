#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (AHBottomNavigation jetified first), puts their classes in
# target/classes, links all resources with Debian's aapt into R sources and target/resources.ap_, and tells
# Robolectric where they are. Argument: the class path of the jetifier.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() packages=()
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-x/$name"
    if [[ $name == ahbottomnavigation* ]]; then
        java -cp "$1" build/Jetify.java "$aar" "$T/aar-x/$name-androidx.aar"
        aar="$T/aar-x/$name-androidx.aar"
    fi
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$T/classes"
    done
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# AARs that only the tests use (Robolectric's androidx.test monitor): their classes go to target/test-classes
for aar in "$T"/aar-test/*.aar; do
    if [ ! -f "$T/aar/$(basename "$aar")" ]; then
        unzip -p "$aar" classes.jar > "$T/test.jar"
        unzip -qqo "$T/test.jar" -d "$T/test-classes"
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$FW" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=musicapp.tubemusic.com.musicapp\n' \
    "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
