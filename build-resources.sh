#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AndroidX AARs, compiles the resources with Debian's
# aapt into target/app.ap_ and R.java, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/aar-unpacked target/classes target/test-classes/com/android/tools
res_args=() packages=()
for aar in target/aar/*.aar; do
  dir="target/aar-unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d target/classes; fi
    # aapt v1 takes no <id name="x"/> in values XML (AAPT2 syntax)
    if [ -d "$dir/res" ]; then find "$dir/res" -name '*.xml' -path '*values*' \
      -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +; fi
  fi
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf target/r && mkdir -p target/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/app.ap_ -J target/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d target/classes $(find target/r -name R.java)
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.gartavia.uae
PROPS
