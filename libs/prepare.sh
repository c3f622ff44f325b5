#!/usr/bin/env bash
# Does for the Maven build what Android's build would: unpacks the AARs (classes into this module's output), makes the
# R classes and the resource package with Debian's aapt, and writes test_config.properties for Robolectric.
# Arguments: the module's target folder, the app's src/main folder.
set -euo pipefail
target=$1
main=$(cd "$2" && pwd)
cd "$target"
rm -rf aar generated-sources/r
mkdir -p aar classes/com/android/tools generated-sources/r
res=() packages=()
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -q -o "$j" -d classes; fi
    done
    if [ -d "$d/res" ]; then
        # aapt v1 wants ids as items, and its framework (API 29) has no android:lStar.
        { grep -rlE '<id name=' "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[^/]*/>#<item name="\1" type="id"/>#g'
        { grep -rl 'android:lStar' "$d/res" || true; } | xargs -r sed -i '/android:lStar/d'
        res+=(-S "$d/res")
    fi
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -n "$p" ]; then packages+=("$p"); fi
done
if [ -d "$main/res" ]; then res=(-S "$main/res" "${res[@]}"); fi
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.ap_ --extra-packages "$extra"
cat > classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.example.nutritrack
PROPS
