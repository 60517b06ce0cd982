#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: puts the AARs' classes on the class path,
# makes R and the resources .ap_ with Debian's aapt, writes Robolectric's test_config.properties
# and builds the JNI library libAudioProcessing.so with gcc.
#   $1: the build directory (target), $2: java.home
set -euo pipefail
target=$1
java_home=$2
base=$(cd "$(dirname "$0")/.." && pwd)

res_dirs=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && "$java_home/bin/jar" xf "$aar")
        # androidx.test:monitor belongs on the test class path only (surefire's additional element).
        if [ "$name" != androidx.test.monitor ] && [ -f "$dir/classes.jar" ]; then
            mkdir -p "$target/classes"
            (cd "$target/classes" && "$java_home/bin/jar" xf "$dir/classes.jar" && rm -rf META-INF)
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
    fi
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.v7.recyclerview:net.rdrei.android.dirchooser \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=hust.hai.recoder
PROPS

mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    "$base"/src/main/jni/*.c -lmp3lame -lsndfile -o "$target/native/libAudioProcessing.so"
