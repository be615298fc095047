#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources):
#   bash build-android.sh <project basedir> <project build dir>
# Inputs : target/aar/main.list, target/aar/test.list (AAR paths, written by maven-dependency-plugin)
# Outputs: AAR classes.jar (+ libs/*.jar) unpacked into target/classes (test-scope AARs: target/test-classes)
#          target/generated-sources/aapt/**/R.java   (added as a source root by the pom)
#          target/android/resources.ap_               (resource APK for Robolectric binary resources)
#          target/test-classes/com/android/tools/test_config.properties
set -euo pipefail

BASE=$1
OUT=$2
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# framework-res.apk is API 29: resource dirs qualified -v30 and above (e.g. material's values-v31, which
# uses @android:color/system_* from API 31) cannot compile against it, so aapt leaves them out.
MAX_RES_VERSION=29
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
# R classes the app code imports besides the manifest package's own R
APP_EXTRA_R_PACKAGES=com.eltelor
# Packages whose R class the project ships itself (kept as committed source, never generated)
SKIP_R_PACKAGES=" androidx.cardview "

command -v "$AAPT" >/dev/null || { echo "build-android.sh: '$AAPT' not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "build-android.sh: $FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

unzip_to() { # unzip_to <zip> <dir>   (unzip if installed, else the JDK's jar)
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# Rewrites of aapt2-only spellings in a res/ copy into what aapt v1 reads; each keeps the meaning:
#  (a) values: <id name="x"/>                        -> <item type="id" name="x"/>
#  (b) values: <attr format="..." name="android:x"/> -> <attr name="android:x"/>  (a framework attr's
#      format comes from the framework; aapt v1 rejects the re-declaration, aapt2 accepts it)
#  (c) values: <dimen name="x">30%</dimen>           -> <item type="dimen" name="x" format="fraction">30%</item>
#      (aapt v1 refuses a fraction inside <dimen>; the resource keeps type dimen and its fraction value)
#  (d) other xml: "@id/x" -> "@+id/x"  (aapt2 collects all ids first, so a file may use an id before
#      the "@+id/x" that declares it; aapt v1 needs the "+" to create it at first use)
aapt1_compat() {
  local res=$1 values others
  values=$(grep -rlE '<id name=|<attr format="[^"]*" name="android:|<dimen name="[^"]*">[^<]*%<' "$res"/values* 2>/dev/null || true)
  others=$(grep -rlE '"@id/' --include='*.xml' --exclude-dir='values*' "$res" 2>/dev/null || true)
  if [ -n "$values" ]; then
    echo "$values" | xargs sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]+)">([^<]*%)</dimen>#<item type="dimen" name="\1" format="fraction">\2</item>#g'
  fi
  if [ -n "$others" ]; then echo "$others" | xargs sed -i -e 's#"@id/#"@+id/#g'; fi
  if [ -n "$values$others" ]; then
    echo "build-android.sh: aapt v1 rewrites in ${res#$OUT/}: $(echo "$values" | grep -c . || true) values file(s), $(echo "$others" | grep -c . || true) other xml file(s)"
  fi
}

# --- 1. unpack every AAR once into target/aar/<group-tail>.<artifact>-<version>/ ---
# list file format: path:path:... (maven-dependency-plugin build-classpath)
# (the file has no final newline: add one, or "read" would drop the last entry)
read_list() { if [ -s "$1" ]; then { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; fi; }

UNPACKED=()
unpack_aars() { # unpack_aars <list file> <class output dir>  -> sets UNPACKED to the unpacked dirs, in list order
  local list=$1 classes=$2 aar name dir stamp jar
  UNPACKED=()
  while read -r aar; do
    name=$(echo "$aar" | awk -F/ '{print $(NF-3)"."$(NF-2)"-"$(NF-1)}')
    dir=$OUT/aar/$name
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir"; unzip_to "$aar" "$dir"
      if [ -d "$dir/res" ]; then aapt1_compat "$dir/res"; fi
      touch "$dir/.unpacked"
    fi
    stamp=$classes/.aar-stamps/$name   # lives in the class dir, so a wiped class dir is refilled
    if [ ! -f "$stamp" ] || [ "$dir/.unpacked" -nt "$stamp" ]; then
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip_to "$jar" "$classes"; fi
      done
      rm -f "$classes/META-INF/MANIFEST.MF" "$classes/module-info.class"
      mkdir -p "$classes/.aar-stamps"; touch "$stamp"
    fi
    UNPACKED+=("$dir")
  done < <(read_list "$list")
}

mkdir -p "$OUT/classes" "$OUT/test-classes"
unpack_aars "$OUT/aar/main.list" "$OUT/classes"; MAIN_AARS=("${UNPACKED[@]}")
unpack_aars "$OUT/aar/test.list" "$OUT/test-classes"; TEST_AARS=("${UNPACKED[@]}")
echo "build-android.sh: ${#MAIN_AARS[@]} main AARs, ${#TEST_AARS[@]} test AARs unpacked"

# --- up to date? Skip steps 2-3 when no input changed, so that R.java keeps its timestamp and the
# compiler plugin does not recompile everything.
STAMP=$OUT/android/inputs.sha1
FINGERPRINT=$( { cat "$0" "$OUT/aar/main.list"; "$AAPT" v; ls -l "$FRAMEWORK_RES";
  find "$MANIFEST" "$APP_RES" "$APP_ASSETS" $(for p in $SKIP_R_PACKAGES; do echo "$BASE/src/main/java/${p//.//}/R.java"; done) \
       -type f -printf '%p %s %T@\n' 2>/dev/null || true; } | sort | sha1sum | cut -d' ' -f1)
GEN=$OUT/generated-sources/aapt
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$FINGERPRINT" ] && [ -f "$OUT/android/resources.ap_" ] \
   && [ -d "$GEN" ] && [ -f "$OUT/test-classes/com/android/tools/test_config.properties" ]; then
  echo "build-android.sh: resources up to date"
  exit 0
fi
rm -f "$STAMP"

# --- 2. aapt: app res first (highest priority), then each AAR's res/ ---
# The app's res/ is compiled from a staged copy (target/android/res-app):
#  - aapt v1 does not know the res/navigation type (aapt2 added it): navigation*/X.xml becomes xml*/X.xml
#    and "@navigation/" becomes "@xml/". NavInflater reads a graph with Resources.getXml(id), which
#    works for an xml-typed resource too. (Java code must then say R.xml.X, not R.navigation.X.)
#  - the aapt1_compat rewrites above.
STAGED=$OUT/android/res-app
rm -rf "$STAGED"; mkdir -p "$STAGED"
if [ -d "$APP_RES" ]; then
  cp -R "$APP_RES/." "$STAGED/"
  for nav in "$STAGED"/navigation*; do
    [ -d "$nav" ] || continue
    xmldir=$STAGED/xml${nav##*/navigation}
    mkdir -p "$xmldir"
    for f in "$nav"/*; do
      [ -e "$xmldir/${f##*/}" ] && { echo "build-android.sh: ${f##*/} is in both navigation/ and xml/" >&2; exit 1; }
      mv "$f" "$xmldir/"
    done
    rmdir "$nav"
  done
  { grep -rl '@navigation/' --include='*.xml' "$STAGED" || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'
  aapt1_compat "$STAGED"
fi
APP_RES=$STAGED
RES_ARGS=()
[ -d "$APP_RES" ] && RES_ARGS+=(-S "$APP_RES")
LIB_RTXT=()   # "<package> <R.txt>" for every AAR whose code reads its own R (it has a non-empty R.txt)
for dir in "${MAIN_AARS[@]}"; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ -s "$dir/R.txt" ] && [[ "$SKIP_R_PACKAGES" != *" $pkg "* ]]; then
    LIB_RTXT+=("$pkg $dir/R.txt")
  fi
done

rm -rf "$GEN"; mkdir -p "$GEN" "$OUT/android"
ASSET_ARGS=()   # app assets, then each AAR's assets (e.g. threetenabp's TZDB.dat)
[ -d "$APP_ASSETS" ] && ASSET_ARGS+=(-A "$APP_ASSETS")
for dir in "${MAIN_AARS[@]}"; do
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then ASSET_ARGS+=(-A "$dir/assets"); fi
done
aapt_package() { # aapt_package <extra aapt args...>   (each command line is kept in target/android/aapt.cmd)
  local cmd=("$AAPT" package -f -m --auto-add-overlay --max-res-version "$MAX_RES_VERSION"
             -M "$MANIFEST" -I "$FRAMEWORK_RES" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" "$@")
  printf '%q ' "${cmd[@]}" >> "$OUT/android/aapt.cmd"; echo >> "$OUT/android/aapt.cmd"
  "${cmd[@]}"
}
rm -f "$OUT/android/aapt.cmd"

# --- 2b. Pinned ids. The app pins some ids with <public> (values/public.xml: the ids that the committed
# androidx/cardview/R.java hard-codes, e.g. attr 0x7f04006c). aapt v1 aborts ("First type is not attr!")
# unless type id 0x01 is attr or left empty, and it hands any type without a pinned id the lowest free
# type id. So when attr is pinned to another type id, every other type needs a pinned type id too: a probe
# run (without the app's <public> files) lists all types, and values/public-types.xml pins one
# resource of each remaining type to a free type id above 0x01.
PUBLIC_FILES=$(grep -rl '<public ' "$STAGED"/values* 2>/dev/null || true)
if [ -n "$PUBLIC_FILES" ]; then
  attr_type=$(grep -h '<public ' $PUBLIC_FILES | sed -n 's/.*type="attr".*id="0x7f\(..\).*/\1/p' | head -1)
  if [ -n "$attr_type" ] && [ "$attr_type" != 01 ]; then
    PROBE=$OUT/android/probe; rm -rf "$PROBE"; mkdir -p "$PROBE/public" "$PROBE/J"
    for f in $PUBLIC_FILES; do mv "$f" "$PROBE/public/$(echo "${f#$STAGED/}" | tr / _)"; done
    aapt_package -J "$PROBE/J" --output-text-symbols "$PROBE" >/dev/null
    for f in $PUBLIC_FILES; do mv "$PROBE/public/$(echo "${f#$STAGED/}" | tr / _)" "$f"; done
    used=$(grep -h '<public ' $PUBLIC_FILES | sed -n 's/.*id="0x7f\(..\).*/\1/p' | sort -u | tr '\n' ' ')
    pinned=$(grep -h '<public ' $PUBLIC_FILES | sed -n 's/.*type="\([a-z-]*\)".*/\1/p' | sort -u | tr '\n' ' ')
    awk -v used=" $used" -v pinned=" $pinned " '
      $1 == "int" && $2 != "styleable" && index(pinned, " " $2 " ") == 0 {
        # one name per type; prefer a name without "_" (R.txt turns "." of style names into "_")
        if (!($2 in name)) types[++n] = $2
        if (!($2 in name) || (index(name[$2], "_") && !index($3, "_"))) name[$2] = $3
      }
      END {
        print "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
        print "<!-- generated by build-android.sh: type ids for aapt v1, see step 2b -->"
        print "<resources>"
        next_id = 2
        for (i = 1; i <= n; i++) {
          while (index(used, sprintf(" %02x", next_id))) next_id++
          printf "    <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\" />\n", types[i], name[types[i]], next_id
          next_id++
        }
        print "</resources>"
      }' "$PROBE/R.txt" > "$STAGED/values/public-types.xml"
    echo "build-android.sh: pinned type ids of $(grep -c '<public ' "$STAGED/values/public-types.xml") more types (attr is type 0x$attr_type)"
  fi
fi

# --- 2c. the real run
aapt_package -J "$GEN" --extra-packages "$APP_EXTRA_R_PACKAGES" --output-text-symbols "$OUT/android" \
  -F "$OUT/android/resources.ap_"

# --- 2c'. R classes of the libraries. "--extra-packages" would give each library a full copy of the app's
# R (2.5 MB of Java each here); instead each library gets just the symbols of its own R.txt, with the
# final ids from the app's R.txt (what the Android Gradle plugin does too).
for entry in "${LIB_RTXT[@]}"; do
  pkg=${entry%% *}; rtxt=${entry#* }
  out=$GEN/${pkg//.//}/R.java
  mkdir -p "${out%/*}"
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; line[key] = $0; next }          # app R.txt: final ids
    { key = $2 " " $3; if (!(key in line) || (key in done)) { if (!(key in line)) missing++; next }
      done[key] = 1; n[$2]++; sym[$2, n[$2]] = line[key]; if (!($2 in seen)) { seen[$2] = 1; types[++nt] = $2 } }
    END {
      print "/* generated by build-android.sh from the final R.txt, symbols of this library only */"
      print "package " pkg ";\n\npublic final class R {\n  private R() {}"
      for (t = 1; t <= nt; t++) {
        ty = types[t]; print "  public static final class " ty " {\n    private " ty "() {}"
        for (i = 1; i <= n[ty]; i++) {
          split(sym[ty, i], f, " ")
          if (f[1] == "int[]") { v = sym[ty, i]; sub(/^[^{]*/, "", v); print "    public static final int[] " f[3] " = " v ";" }
          else print "    public static final int " f[3] " = " f[4] ";"
        }
        print "  }"
      }
      print "}"
      if (missing) printf "build-android.sh: note: %d symbols of %s R.txt not in the table (v30+ only, or from older dependency versions)\n", missing, pkg > "/dev/stderr"
    }' "$OUT/android/R.txt" "$rtxt" > "$out"
done
for p in $SKIP_R_PACKAGES; do rm -rf "$GEN/${p//.//}"; done

# --- 2d. a committed R class must agree with the table aapt built (ids, styleable arrays and indexes)
for p in $SKIP_R_PACKAGES; do
  rjava=$BASE/src/main/java/${p//.//}/R.java
  [ -f "$rjava" ] || continue
  awk '
    FNR == NR {                                   # R.txt
      if ($1 == "int")   txt[$2 " " $3] = ($2 == "styleable") ? $4 : sprintf("%d", strtonum_hex($4))
      if ($1 == "int[]") { s = $0; sub(/.*\{ */, "", s); sub(/ *\}.*/, "", s); gsub(/ /, "", s)
                           n = split(s, a, ","); v = ""; for (i = 1; i <= n; i++) v = v (i > 1 ? "," : "") strtonum_hex(a[i])
                           arr[$3] = v }
      next
    }
    /static final class [a-z]+/ { cls = $0; sub(/.*class /, "", cls); sub(/[^a-z].*/, "", cls) }
    /static final int [A-Za-z0-9_]+ = -?[0-9]+;/ {
      name = $0; sub(/.*int /, "", name); val = name; sub(/ =.*/, "", name); sub(/.*= /, "", val); sub(/;.*/, "", val)
      if (cls == "attr") attrval[name] = val
      checked++
      if (txt[cls " " name] != val) { bad++; print "  " cls "." name ": R.java " val ", aapt " txt[cls " " name] }
    }
    /static final int\[\] [A-Za-z0-9_]+ = \{/ {
      name = $0; sub(/.*int\[\] /, "", name); sub(/ =.*/, "", name)
      s = $0; sub(/.*\{ */, "", s); sub(/ *\}.*/, "", s); gsub(/ /, "", s)
      n = split(s, a, ","); v = ""
      for (i = 1; i <= n; i++) { e = a[i]; if (e ~ /^R\.attr\./) { sub(/^R\.attr\./, "", e); e = attrval[e] } v = v (i > 1 ? "," : "") e }
      checked++
      if (arr[name] != v) { bad++; print "  styleable " name "[]: R.java {" v "}, aapt {" arr[name] "}" }
    }
    function strtonum_hex(h,   i, c, r) { h = tolower(h); sub(/^0x/, "", h); r = 0
      for (i = 1; i <= length(h); i++) { c = index("0123456789abcdef", substr(h, i, 1)) - 1; r = r * 16 + c }
      return (r >= 2147483648) ? r - 4294967296 : r }
    END { if (bad) { print FILENAME ": " bad " of " checked " values differ from the resource table"; exit 1 }
          print "build-android.sh: " checked " values of the committed " FILENAME " match the resource table" }
  ' "$OUT/android/R.txt" "$rjava"
done

# --- 3. Robolectric build-system properties (binary resources) ---
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/android/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
EOF
echo "build-android.sh: R.java for $(find "$GEN" -name R.java | wc -l) packages, resources.ap_ $(stat -c %s "$OUT/android/resources.ap_") bytes"
echo "$FINGERPRINT" > "$STAMP"
