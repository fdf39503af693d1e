#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks the AARs onto the class path,
# makes R with Debian's aapt and writes Robolectric's test_config.properties.
set -euo pipefail
base=$1 target=$2 app_package=$3 r_packages=$4
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r" "$target/test-config/com/android/tools"

unpack() { # aar file, folder for its classes
  local name dir
  name=$(basename "$1" .aar); dir=$aars/$name
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && jar xf "$1")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$j")
  done
  rm -rf "$2/META-INF"
  return 0
}
res_args=() packages=$r_packages
for aar in "$target"/aar-files/main/*.aar; do
  unpack "$aar" "$target/classes"
  dir=$aars/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
for aar in "$target"/aar-files/all/*.aar; do
  [ -f "$target/aar-files/main/$(basename "$aar")" ] || unpack "$aar" "$target/aar-test-classes"
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --custom-package "$app_package" --extra-packages "$packages"

cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=$app_package
PROPS
