#!/usr/bin/env bash
# Called by the pom (generate-sources): puts the unpacked AARs' classes on the class path, makes R
# with Debian's aapt for the app and every library, builds the native library, and writes the
# test_config.properties through which Robolectric finds the app.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target="$root/target"
aars="$target/aars"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/native" "$target/test-classes/com/android/tools"

for archive in "$target"/aar-files/*; do
    name=$(basename "$archive")
    [ -d "$aars/$name" ] || { mkdir -p "$aars/$name" && unzip -qo "$archive" -d "$aars/$name"; }
done

res_args=() packages=()
for lib in "$aars"/*/; do
    lib=${lib%/}
    [ -f "$lib/classes.jar" ] && unzip -qo "$lib/classes.jar" -d "$target/classes"
    for jar in "$lib"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"; done
    if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; then
        res_args+=(-S "$lib/res")
        packages+=("$(grep -o 'package="[^"]*"' "$lib/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    "${assets[@]}" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"
# The app keeps its own Manifest.java.
rm -f "$target/generated-sources/r/com/prisavan/sportapp/Manifest.java"

java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libprisavan_sec.so" "$root/src/main/jni/prisavan_sec.c"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.prisavan.sportapp
PROPS
