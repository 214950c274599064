#!/bin/bash
# Unpacks the AAR libraries and builds R and the resource package with aapt.
# Usage: aar.sh <project dir> <build dir>
set -e
BASE=$1
OUT=$2
UNPACK=$OUT/aar-unpacked
rm -rf "$UNPACK" "$OUT/generated-sources/r"
mkdir -p "$UNPACK" "$OUT/classes" "$OUT/generated-sources/r" "$OUT/test-classes/com/android/tools"
RES_ARGS=()
PKGS=()
for aar in "$OUT"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$UNPACK/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$OUT/classes" -x 'META-INF/*' > /dev/null 2>&1
    done
    # support-compat repeats androidx core's font attributes, which aapt 1 refuses
    case "$name" in support-compat-*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
        RES_ARGS+=(-S "$dir/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" \
    "${RES_ARGS[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$OUT/generated-sources/r" --extra-packages "$EXTRA" -F "$OUT/resources.ap_"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.peltevia.tbwest
PROPS
