#!/bin/sh
# Run by the build (maven-antrun-plugin) after Maven has copied the AARs: puts their classes on the
# class path (target/classes, target/test-classes), then makes R and the resource package that
# Robolectric loads (named in com/android/tools/test_config.properties) with Debian's aapt.
set -e
T=$PWD/target
unpack() { # $1: the AAR, $2: where its classes go
  d=${1%.aar}
  [ -d "$d" ] && return 0
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA'; fi
  done
  # This aapt reads ids only as <item type="id"> and knows no attribute newer than its framework.
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
  fi
}
mkdir -p "$T/classes/com/android/tools" "$T/test-classes"
res=""
packages=""
for aar in "$T"/aars/*.aar; do
  unpack "$aar" "$T/classes"
  d=${aar%.aar}
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
for aar in "$T"/test-aars/*.aar; do
  unpack "$aar" "$T/test-classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
  -J "$T/sources" -F "$T/resources.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.drarolor.antistatic
PROPS
