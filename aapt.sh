#!/usr/bin/env bash
# Resources: unpacks each AAR (classes into target/classes, res for aapt), runs Debian's aapt over
# src/main/res and the AARs' res to make R (for the app and every package with an R) and the
# resource apk, then writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
for a in target/aar-files/*.aar; do
  n=$(basename "$a" .aar); d="target/aars/$n"
  [ "$a" -nt "$d/.done" ] || continue
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && unzip -qqo "../../../$a" classes.jar "res/*" AndroidManifest.xml 2>/dev/null || true)
  rm -f target/classes/.aars
  if [ -d "$d/res" ]; then
    # Resources for API levels past Debian's framework (29) are dropped; the defaults stand for them.
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
    # An attribute repeated in one styleable is kept once; an id referred to before the view that makes it is made there.
    for f in $(find "$d/res" -name "*.xml" -path "*values*"); do
      awk '/<declare-styleable/{delete seen} /^ *<attr [^>]*\/> *$/{match($0,/name="[^"]*"/); k=substr($0,RSTART,RLENGTH); if (k in seen) next; seen[k]=1} {print}' "$f" > "$f.tmp" && mv "$f.tmp" "$f"
    done
    find "$d/res" -name "*.xml" -path "*layout*" -exec sed -i 's/"@id\//"@+id\//g' {} +
    # Debian's aapt reads only the long form of id items, no fractions in dimens, and no attribute past its framework.
    find "$d/res" -name "*.xml" -path "*values*" -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' -e 's#<dimen name="\([^"]*\)">\([0-9.]*\)%</dimen>#<item name="\1" type="dimen" format="fraction">\2%</item>#' {} +
    find "$d/res" -name "*.xml" -exec sed -i -e '/<attr name="lStar"/d' -e '/<attr name="android:lStar"/d' -e 's/ android:lStar="[^"]*"//g' -e 's/ app:lStar="[^"]*"//g' -e '/<item name="android:lStar">/d' {} +
  fi
  touch "$d/.done"
done
# AAR classes go to target/classes (again whenever that folder was emptied).
if [ ! -f target/classes/.aars ]; then
  for j in target/aars/*/classes.jar; do (cd target/classes && unzip -qqo "../../$j" -x 'META-INF/*' || true); done
  # Kotlin finds top-level functions and properties through each module's .kotlin_module file
  # (places' are of a newer Kotlin than the compiler reads; its code has none that the app calls).
  for j in target/aars/*/classes.jar; do
    [[ "$j" == */places-* ]] || (cd target/classes && unzip -qqo "../../$j" 'META-INF/*.kotlin_module' 2>/dev/null || true)
  done
  touch target/classes/.aars
fi
S=(); P=(com.pelberen.sdk com.belrorix.android.camera com.sydalio.android com.zoho.livechat.android)
# AARs whose res Debian's aapt can't read and that the app shows nothing of: their classes only.
CLASSES_ONLY=" places "
for d in target/aars/*/; do
  n=$(basename "$d"); [[ "$CLASSES_ONLY" == *" ${n%-*} "* ]] && continue
  [ -d "$d/res" ] && S+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" 2>/dev/null | head -1 | cut -d'"' -f2 || true)
  [ -n "$p" ] && P+=("$p")
done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
extra=$(IFS=:; echo "${P[*]}")
rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r
aapt package -f -m --non-constant-id --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"
# android:lStar is past the framework, so aapt leaves ColorStateListItem_android_lStar out of R while
# androidx.core's colour-state-list inflater reads it: it is given the index of the app's lStar.
grep -rl 'int ColorStateListItem_lStar = ' target/generated-sources/r | xargs -r sed -i 's/^\( *public static int ColorStateListItem_\)lStar = \([0-9]*\);/&\n\1android_lStar = \2;/'
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.belrorix.android.apis
P
