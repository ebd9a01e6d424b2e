#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt (version 1): copies each AAR's res/ with the three
# aapt2-only forms rewritten, unpacks each AAR's classes.jar into target/classes,, makes R.java for the app and each library, the resource apk that
# Robolectric reads, and Robolectric's test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=${TARGET:-$root/target}
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar-res" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/aar-res" "$target/generated-sources/r" "$target/test-config/com/android/tools"
resargs=() packages=()
for aar in "$root"/target/aar/*.aar; do
  name=$(basename "$aar" .aar) dir=$target/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  # the library's classes go where javac and the tests find them
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" && rm -rf "$target/classes/META-INF"
  [ -d "$dir/res" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  cp -r "$dir/res" "$target/aar-res/$name"
  find "$target/aar-res/$name" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
    -e 's|"@id/|"@+id/|g' \
    -e 's|(<attr) format="[^"]*" (name="android:[^"]*")|\1 \2|g' \
    -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g'
  resargs+=(-S "$target/aar-res/$name")
  [ "$pkg" = androidx.cardview ] || packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${resargs[@]}" -A "$root/src/main/assets" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.obroria.playerxtreme
PROPS
