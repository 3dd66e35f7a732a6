#!/usr/bin/env bash
# The Android side of the Maven build (run by exec-maven-plugin in the initialize phase):
# 1. copies src/main/java, less the files build/left-out.txt names, into target/compile-src;
# 2. unpacks each aar that maven-dependency-plugin copied to target/aars: its classes go into
#    target/classes, its res joins the project's res;
# 3. runs Debian's aapt over them: R.java for every package into target/generated-sources/r and
#    the resource apk target/resources.ap_ that Robolectric reads (src/test/resources/.../test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/compile-src $T/aar $T/generated-sources/r
mkdir -p $T/compile-src $T/aar $T/classes $T/generated-sources/r $T/assets

cp -r src/main/java/. $T/compile-src/
{ grep -v '^#' build/left-out.txt || true; } | while read -r f; do
    [ -n "$f" ] && rm "$T/compile-src/$f"
done

res=(); pkgs=()
for a in $T/aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    # aapt 1 (API 29) does not know <id/> in values, a format given to a framework attr, nor android:lStar
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
        -e '/<attr name="android:lStar"\s*\/>/d' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    -F $T/resources.ap_ ${extra:+--extra-packages "$extra"}

# core reads android:lStar (16844359) through ColorStateListItem: put the field back
core_r=$T/generated-sources/r/androidx/core/R.java
if [ -f "$core_r" ] && ! grep -q ColorStateListItem_android_lStar "$core_r"; then
    python3 - "$core_r" <<'PY'
import re, sys
p = sys.argv[1]; s = open(p).read()
m = re.search(r'(public static final int\[\] ColorStateListItem = \{)([^}]*)\}', s)
n = len([x for x in m.group(2).split(',') if x.strip()])
s = s[:m.start()] + m.group(1) + m.group(2).rstrip() + ', 0x01010647\n        }' + s[m.end():]
s = s.replace('public static final int ColorStateListItem_alpha =',
              'public static final int ColorStateListItem_android_lStar = %d;\n        public static final int ColorStateListItem_alpha =' % n, 1)
open(p, 'w').write(s)
PY
fi
