#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths and compiles the app's resources with aapt:
# target/resources.ap_ and the R classes of every package in target/generated-sources/r.
# Called by Maven (generate-sources) as: android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
app_packages="com.pelbelia.main com.pelbelia.im com.pelbelia.live com.pelbelia.video com.pelbelia.one com.pelbelia.common"
manifest_package=com.pelbelia.main

mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/generated-sources/r"

unpack() { # unpack <aar> <class dir>
    local aar=$1 classes=$2 dir
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
        done
        if [ -d "$dir/res" ]; then
            # aapt v1 quirks: <id name=".."/>, formats on redeclared framework attrs, forward @id refs
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
                -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
            find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
        fi
        touch "$dir/.done"
    fi
}

for aar in "$target"/aar-files/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar-files/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done

res_args=()
extra=""
for aar in "$target"/aar-files/main/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ] && [ -f "$dir/classes.jar" ]; then
        uses=$(unzip -p "$dir/classes.jar" | grep -a -c "${pkg//.//}/R\\$" || true)
        [ "$uses" != "0" ] && extra="$extra:$pkg"
    fi
done
for p in $app_packages; do [ "$p" != "$manifest_package" ] && extra="$extra:$p"; done

stamp="$target/resources.ap_"
newest=$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$0" -newer "$stamp" 2>/dev/null | head -n 1 || true)
if [ ! -f "$stamp" ] || [ -n "$newest" ]; then
    rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
    aapt package -f -m --auto-add-overlay \
        -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
        -I "$framework" -J "$target/generated-sources/r" --extra-packages "${extra#:}" \
        -F "$stamp"
fi

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$stamp
android_custom_package=$manifest_package
PROPS
