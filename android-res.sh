#!/bin/sh
# Run by Maven (generate-sources) after maven-dependency-plugin copied every AAR
# (transitive too) to target/aar/*.aar.  It
#  1. unpacks each AAR to target/aar/<name>/ and explodes each AAR's classes.jar (+ libs/*.jar) into target/classes, so that
#     kotlinc, javac and surefire all see them (Maven puts no AAR on a class path);
#  2. runs aapt (v1) over the app's res + every AAR's res: R.java for the app package,
#     the extra app package and every AAR package, plus a resources apk;
#  3. writes com/android/tools/test_config.properties for Robolectric.
set -eu
APP_PKGS_EXTRA="$1"              # e.g. job.good.coin.coinapplication (colon separated)
T=target; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
resdirs=""; pkgs="$APP_PKGS_EXTRA"
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # an androidx AAR that repeats support 28.0.0 resources by name makes aapt reject the repeated
    # enum/flag attrs: give aapt only the support copy (its R class is still made)
    case "$(basename "$d")" in androidx.*) ;; *) resdirs="$resdirs -S $d/res" ;; esac
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$p"
  fi
done
pkgs=$(echo "$pkgs" | tr ':' '\n' | sed '/^$/d' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res $resdirs -A src/main/assets \
  -I $FW -J $T/generated-sources/r --extra-packages "$pkgs" -F $T/resources.ap_
# the app keeps its own Manifest.java (permission names); aapt's copies would clash with it
find $T/generated-sources/r -name Manifest.java -delete
B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$B/$T/resources.ap_
P
