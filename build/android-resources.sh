#!/usr/bin/env bash
# Puts the AARs' classes on the class path, links the app's resources with theirs through Debian's aapt
# (API 29 framework), generates R for every package the code reads, the per-type resource classes the code
# imports, and the test_config.properties through which Robolectric finds the linked resources.
# Run by Maven in generate-sources, from the project's root, with the build directory as its argument,
# after the AARs are copied into its aars/ and test-aars/.
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
rm -rf "$GEN" "$T/aar-res" "$T/aar"
mkdir -p "$GEN" "$T/aar-res" "$T/aar/aars" "$T/aar/test-aars" "$T/classes" "$T/test-classes/com/android/tools"
for f in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
  unzip -qo "$f" -d "$T/aar/$(basename "$(dirname "$f")")/$(basename "$f" .aar)"
done

res_args=()
packages=(app.res app.res2 app.core core.res)
for d in "$T"/aar/aars/*/; do
  name=$(basename "$d")
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$T/aar-res/$name"
    # this aapt rejects <id name="x"/> in values files
    find "$T/aar-res/$name" -path '*values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$T/aar-res/$name")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for d in "$T"/aar/test-aars/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -m -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$GEN" --custom-package flipboard.app --extra-packages "$extra" -F "$T/resources.ap_"

# one top-level class per resource type, copied from the generated R
per_type() { # package class R-type
  local dir="$GEN/${1//.//}"
  awk -v pkg="$1" -v cls="$2" -v type="$3" '
    BEGIN { print "package " pkg ";\n\npublic final class " cls " {" }
    $0 ~ "^    public static final class " type " \\{" { inside = 1; next }
    inside && /^    }/ { inside = 0 }
    inside { print }
    END { print "}" }' "$dir/R.java" > "$dir/$2.java"
}
for t in IdRes:id LayoutRes:layout StringRes:string AttrRes:attr ColorRes:color DrawableRes:drawable \
         StyleRes:style Styleable:styleable; do
  per_type app.res2 "${t%%:*}" "${t##*:}"
done
per_type app.res AnimRes anim
per_type app.res DrawableRes drawable

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=flipboard.app
PROPS
