#!/bin/bash
# Build step (run by the pom in generate-sources): unpacks the AARs onto the class path, makes R for the app,
# its two library packages and each AAR package, and packs resources and assets for Robolectric.
# Usage: android-resources.sh <target dir> <framework-res.apk>
set -e
T=$1; FRAMEWORK=$2; X=$T/aar/x; R=$T/generated-sources/r
mkdir -p $X $T/classes $T/test-classes/com/android/tools $R
S="-S src/main/res"; P=jp.melvoza.game.android.ahg:jp.melvoza.game.android.ahg.base
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for a in $T/aar/$kind/*.aar; do
    n=$X/$(basename $a .aar); rm -rf $n; mkdir -p $n; unzip -qo $a -d $n
    for j in $n/classes.jar $n/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $out -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; done
    if [ $kind = main ] && [ -d $n/res ]; then
      # Debian's aapt knows <item type="id"> but not the newer <id> tag
      find $n/res -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
      S="$S -S $n/res"
      P="$P:$(grep -o 'package="[^"]*"' $n/AndroidManifest.xml | cut -d'"' -f2)"
    fi
  done
done
A=; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay --extra-packages $P -J $R -M src/main/AndroidManifest.xml $S \
  $A -I $FRAMEWORK -F $T/resources.ap_
# src keeps its own copy of the permission class
rm -f $R/jp/melvoza/vcard/Manifest.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=jp.melvoza.vcard\n' \
  $PWD/src/main/AndroidManifest.xml $T/resources.ap_ > $T/test-classes/com/android/tools/test_config.properties
