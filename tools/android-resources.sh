#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the support library AARs that the dependency plugin copied out,
# puts their classes where javac and surefire look, and makes R and the resource apk with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
packages=()
resources=()
for kind in main test; do
    classes=$t/classes
    [ "$kind" = test ] && classes=$t/test-classes
    mkdir -p "$classes"
    for aar in "$t"/aar-$kind/*.aar; do
        dir=$t/aar-unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
        done
        rm -rf "$classes/META-INF"
        if [ "$kind" = main ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            [ -d "$dir/res" ] && resources+=(-S "$dir/res")
        fi
    done
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.ixmetix.etech.sarkar
PROPS
