#!/usr/bin/env bash
# Readies what Maven cannot do itself before it compiles: copies the Android libraries (AARs)
# listed in tools/libs-pom.xml, unpacks their classes.jar and res/, runs Debian's aapt over the
# app's and the libraries' resources (R classes for every package, and the resource apk
# Robolectric loads), merges the library classes and R into build/android-libs.jar, writes
# Robolectric's test_config.properties and makes the stand-in server's TLS certificate.
# Needs: apt-get install aapt android-framework-res.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
out=build
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar" "$out/gen" "$out/r-classes" "$out/merged" "$out/READY"
mkdir -p "$out/libs" "$out/aar" "$out/gen" "$out/r-classes" "$out/merged"

mvn -q -f tools/libs-pom.xml dependency:copy-dependencies -DoutputDirectory="$root/$out/libs"

packages=()
res_args=()
for lib in "$out"/libs/*; do
  name=$(basename "$lib")
  case "$name" in
    *.jar) cp "$lib" "$out/merged/" ;;
    *.aar)
      dir="$out/aar/${name%.aar}"
      mkdir -p "$dir"
      unzip -q -o "$lib" -d "$dir"
      [ -f "$dir/classes.jar" ] && cp "$dir/classes.jar" "$out/merged/${name%.aar}.jar"
      for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && cp "$jar" "$out/merged/${name%.aar}-$(basename "$jar")"; done
      if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        # Rewrites Debian's aapt (API 29) needs to compile these resources; folders for API 30
        # and later name resources it does not know.
        find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
        find "$dir/res" -name '*.xml' -exec sed -i -E \
          -e 's|<id name="([^"]*)"/>|<item type="id" name="\1"/>|g' \
          -e 's|<id name="([^"]*)"></id>|<item type="id" name="\1"/>|g' \
          -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g' \
          -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
          -e 's|<dimen name="([^"]*)">([0-9.]+%)</dimen>|<item name="\1" type="dimen">\2</item>|g' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
        res_args+=(-S "$dir/res")
      fi ;;
  esac
done
packages+=(info.obvobex.lib.refuels info.obvobex.lib.pois info.obvobex.permissions)
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -I "$framework" -J "$out/gen" -F "$out/resources.ap_" \
  --extra-packages "$extra"

find "$out/gen" -name '*.java' > "$out/r-sources.txt"
javac -nowarn -d "$out/r-classes" @"$out/r-sources.txt"
rm -f "$out/android-libs.jar"
(cd "$out/merged" && for jar in *.jar; do unzip -q -o "$jar" -d ../classes-all; done)
rm -f "$out"/classes-all/META-INF/*.{SF,RSA,DSA,MF}
jar cf "$out/android-libs.jar" -C "$out/classes-all" . -C "$out/r-classes" .
rm -rf "$out/classes-all"

mkdir -p "$out/test-config/com/android/tools"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$out/resources.ap_
android_custom_package=info.obvobex.fuelapp
PROPS

bash stubs/server/make-cert.sh "$out/tls"
touch "$out/READY"
