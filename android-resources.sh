#!/usr/bin/env bash
# Run by Maven (pom.xml) at generate-sources, after maven-dependency-plugin copied the AARs:
# puts the AARs' classes on the class path, makes R with aapt and points Robolectric at the
# resource package.
set -euo pipefail
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk

# AAR classes.jar (and libs/*.jar): the app's into target/classes, the tests' own into test-classes.
res_args=()
packages=()
for scope in main test; do
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    mkdir -p "$out"
    for aar in "$target"/aars/$scope/*.aar; do
        name=$(basename "$aar" .aar)
        [ "$scope" = test ] && [ -e "$target/aars/main/$name.aar" ] && continue
        dir=$target/aar/$name
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$out" && jar xf "$jar")
        done
        if [ "$scope" = main ] && [ -s "$dir/R.txt" ]; then
            [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

# R for com.quanerix and each library package, and the resource package Robolectric loads.
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.quanerix
EOF
