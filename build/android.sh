#!/usr/bin/env bash
# Android build step that Maven has no plugin for, run by exec-maven-plugin before compiling.
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (main ones into
# target/classes, test ones into target/test-classes), then links the app's resources with the
# support library's through Debian's aapt: R classes into target/generated-sources/r and the
# resource table into target/resources.ap_, which Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
res=()
pkgs=()
for scope in main test; do
    classes=$t/classes
    [ $scope = test ] && classes=$t/test-classes
    mkdir -p "$classes"
    for aar in "$t"/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        d=${aar%.aar}
        rm -rf "$d"
        unzip -q "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$classes"
        [ $scope = main ] || continue
        [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
        [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    done
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=xyz.dranolor.opticontrol
PROPS
