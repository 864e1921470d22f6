#!/usr/bin/env bash
# Links the app's resources with Debian's aapt, as Android's build would: unpacks each AAR that
# Maven copied to <target>/aars, puts its classes on the class path (<target>/classes), makes R for
# the app and for every library package, and tells Robolectric where the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$1
aars=$target/aars classes=$target/classes gen=$target/generated-sources/r ids=$target/aar-ids
rm -rf "$gen" "$ids"
mkdir -p "$classes" "$gen" "$ids/values" "$target/test-classes/com/android/tools"
res=() packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
    done
    if [ -d "$dir/res" ]; then
        # aapt1 reads neither <id name=".."/> nor a format on an android: attribute.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
rm -rf "$classes/META-INF/MANIFEST.MF"
# Every id that the libraries name, declared once, so that forward @id/ references resolve.
{
    echo '<resources>'
    cat "$aars"/*/R.txt 2>/dev/null | awk '$2 == "id" {print $3}' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
    echo '</resources>'
} > "$ids/values/ids.xml"
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -S "$ids" -J "$gen" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/app.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.lanlaro.iptv.app
PROPS
