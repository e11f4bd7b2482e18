#!/usr/bin/env bash
# Links the app's res/ and every AAR's res/ into one resource table, target/resources.apk, with
# Debian's aapt2; the app keeps the ids of its hand-kept R.java, and the libraries get R classes.
# Usage: link-resources.sh AARS_DIR TARGET_DIR
set -euo pipefail
aars=$1 out=$2 app=$(cd "$(dirname "$0")" && pwd)
work=$out/aapt gen=$out/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$work" "$gen"
mkdir -p "$work/flat" "$work/extra/res/values" "$gen"

# Debian's framework-res.apk is API 29; a tiny "android" package adds the newer attributes used
# here, with their SDK 35 ids.
echo '<manifest package="android"/>' > "$work/extra/AndroidManifest.xml"
cat > "$work/extra/res/values/public.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
  <attr name="dataExtractionRules" format="reference"/>
  <public type="attr" name="dataExtractionRules" id="0x0101063e"/>
</resources>
XML
aapt2 compile --dir "$work/extra/res" -o "$work/extra.zip"
aapt2 link -x -o "$work/extra.apk" --manifest "$work/extra/AndroidManifest.xml" "$work/extra.zip"

# The hand-kept R.java fixes the app's ids: one stable-ids line per field.
python3 - "$app/src/main/java/com/lanletor/tracker/R.java" > "$work/stable-ids.txt" <<'PY'
import re, sys
kind = None
for line in open(sys.argv[1]):
    m = re.search(r'class (\w+) \{', line)
    if m:
        kind = m.group(1)
    m = re.search(r'int (\w+) = (\d+);', line)
    if m and kind != 'R':
        name = m.group(1).replace('_', '.') if kind == 'style' else m.group(1)
        print(f'com.lanletor.tracker:{kind}/{name} = 0x{int(m.group(2)):08x}')
PY

overlays=() packages=()
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$work/flat/$name.zip"
    overlays+=(-R "$work/flat/$name.zip")
  fi
done
aapt2 compile --dir "$app/src/main/res" -o "$work/flat/app.zip"
overlays+=(-R "$work/flat/app.zip")

aapt2 link -o "$out/resources.apk" -I "$framework" -I "$work/extra.apk" \
  --manifest "$app/src/main/AndroidManifest.xml" --auto-add-overlay "${overlays[@]}" \
  --stable-ids "$work/stable-ids.txt" --java "$gen" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  --min-sdk-version 24 --target-sdk-version 34
# The app's own R class is the hand-kept one.
rm "$gen/com/lanletor/tracker/R.java"
