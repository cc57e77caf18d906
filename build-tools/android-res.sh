#!/usr/bin/env bash
# Maven can't use AARs: unpack the ones listed in $1 (':'-separated, from dependency:build-classpath)
# into target/classes, then let Debian's aapt (v1) write the libraries' R classes and
# target/resources.ap_, the resource APK Robolectric reads. See /work/shared/BUILD.md.
set -euo pipefail
cd "$(dirname "$0")/.."
list=${1:-target/aars.txt}
aar_dir=target/aar gen=target/generated-sources/r classes=target/classes
mkdir -p "$aar_dir" "$classes"

res=() pkgs=()
IFS=: read -ra aars <<< "$(<"$list")"
for aar in "${aars[@]}"; do
  dir=$aar_dir/$(basename "$aar" .aar)
  # Unpacked once per clean; the stamp lives in target/classes so that cleaning it redoes the work.
  stamp=$classes/META-INF/aar-unpacked/$(basename "$aar")
  if [ ! -f "$stamp" ]; then
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    # aapt v1 reads neither aapt2's <id name=.../> nor android:lStar (API 31; framework-res is API 29).
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="lStar" format="float"/>#g'
    mkdir -p "$(dirname "$stamp")" && touch "$stamp"
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$gen" target/resources.ap_
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$gen" -F target/resources.ap_

# The app keeps its own hand-written R (src/main/java/com/ixvaza/app/R.java). Its ids must be the
# ones aapt gave (pinned by res/values/public.xml), so compare them, then compile only the libraries' R.
app_r=src/main/java/com/ixvaza/app/R.java gen_r=$gen/com/ixvaza/app/R.java
ids() { sed -n -e 's/.*class \([a-z]*\) .*/class \1/p' \
  -e 's/.*int \([A-Za-z0-9_]*\) *= *\(0x[0-9a-fA-F]*\);.*/\1 \2/p' "$1" |
  awk '$1 == "class" { c = $2; next } { print c "." $1 "=" tolower($2) }' | sort; }
if [ -f "$app_r" ]; then
  wrong=$(comm -23 <(ids "$app_r") <(ids "$gen_r"))
  if [ -n "$wrong" ]; then
    echo "R.java ids differ from aapt's (fix src/main/res/values/public.xml):" >&2
    echo "$wrong" >&2
    exit 1
  fi
fi
find "$gen" -name R.java ! -path "$gen_r" -print0 | xargs -0 javac -nowarn -encoding UTF-8 -d "$classes"
