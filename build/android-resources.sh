#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes, or target/test-classes for androidx.test) and links the app's resources with
# theirs through Debian's aapt into target/resources.ap_, with R.java for every package.
set -euo pipefail
framework=$1
t=target
work=$t/aar-unpacked
rm -rf "$work" "$t/generated-sources/r"
mkdir -p "$work" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

res_dirs=()
packages=()
# com.android.support first, so that AndroidX classes unpacked later win.
for aar in $(ls "$t"/aars/com.android.support.*.aar 2>/dev/null) \
           $(ls "$t"/aars/*.aar | grep -v '/com\.android\.support\.'); do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  unzip -q -o "$aar" -d "$dir"
  dest=$t/classes
  case $name in androidx.test.*) dest=$t/test-classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
  case $name in com.android.support.*|android.arch.*|androidx.test.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt1 does not read aapt2's <id name=".."/> nor a format on android: attributes.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    res_dirs+=("$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# Ids that library layouts use as @id/ without declaring them with @+id/.
mkdir -p "$work/extra-ids/values"
{
  echo '<resources>'
  grep -rhoE '@id/[A-Za-z0-9_]+' "${res_dirs[@]}" | sort -u | sed -E 's#@id/(.*)#    <item type="id" name="\1"/>#'
  echo '</resources>'
} > "$work/extra-ids/values/ids.xml"

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res $(printf -- '-S %s ' "${res_dirs[@]}") -S "$work/extra-ids" \
  "${assets[@]}" -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
