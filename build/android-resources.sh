#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): puts each AAR's classes on the class path,
# makes and compiles R for every R package that the code imports (and the AARs' own) with Debian's aapt,
# and the resource apk that Robolectric loads, named in com/android/tools/test_config.properties.
set -euo pipefail
base=$1
t=$2
gen=$t/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$gen" "$t/test-classes/com/android/tools"

# The R packages that the code imports.
packages=(
  com.syteza.ngaridoctor.nnzhys com.syteza.ngaridoctor.patient com.syteza.ngaridoctor.consult
  com.syteza.ngaridoctor.appoint com.syteza.ngaridoctor.remoteclinic com.syteza.ngaridoctor.recipe
  com.syteza.ngaridoctor.res com.syteza.ngaridoctor.inquire com.syteza.ngaridoctor.article
  com.syteza.ngaridoctor.settings com.syteza.ngaridoctor.live com.syteza.ngaridoctor.appointment
  com.syteza.ngaridoctor.lightlive com.hyphenate.easeui com.android.syslib com.normeno com.xikang.xksocket
  net.belrerix.pki.cloudkey
  com.tortalix.business.patientinfo com.tortalix.business.deptspatient com.tortalix.business.support.environment
  com.tortalix.common com.tortalix.common.doctor com.tortalix.lib.common
)
res=()
mkdir -p "$t/aar"
for file in "$t"/aar-files/*.aar; do
  aar=$t/aar/$(basename "$file" .aar)
  [ -d "$aar" ] || unzip -qo "$file" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$aar" || true
done
for aar in "$t"/aar/*/; do
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  if [ -d "$aar/res" ]; then
    res+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)

rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" -I "$framework" --extra-packages "$extra" -F "$t/resources.ap_"

# R goes straight to the class path, so that the staged compile's excludes never touch it.
javac -nowarn -encoding UTF-8 -d "$t/classes" $(find "$gen" -name R.java)

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.syteza.ngaridoctor
PROPS
