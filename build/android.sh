#!/usr/bin/env bash
# Android build steps Maven lacks: unpacks the AAR dependencies (their classes onto the class path,
# their resources to aapt), makes R and the resource APK with Debian's aapt, and tells Robolectric
# where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res_args=() packages=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  if [[ ! -d $d ]]; then
    mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$aar")")
    dest=$T/classes
    [[ $(basename "$d") == androidx.test* ]] && dest=$T/test-classes
    [[ -f $d/classes.jar ]] && (cd $dest && jar xf "../../$d/classes.jar" && rm -rf META-INF)
  fi
  if [[ -d $d/res && -n $(ls -A "$d/res") ]]; then
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
# recyclerview-v7 23.0.1 animates its items with android.support.v4.animation, gone from support-v4 28
[[ -d $T/classes/android/support/v4/animation ]] || (cd $T/compat25 && jar xf support-compat-25.3.1.aar classes.jar \
  && cd ../classes && jar xf ../compat25/classes.jar android/support/v4/animation)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.valrazo
PROPS
