#!/usr/bin/env bash
# Maven puts no AAR on a class path and has no Android plugin here: this unpacks the AARs that
# maven-dependency-plugin copied, puts their classes into target/classes (compile scope) or
# target/test-classes (test only), makes R with Debian's aapt for the project and each AAR
# package, and tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
android_jar=$1
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
packages=()
for kind in main test; do
    out=$t/classes
    [ $kind = test ] && out=$t/test-classes
    for aar in $t/aars/$kind/*/*.aar; do
        [ -e "$aar" ] || continue
        # The test copy holds the compile-scope AARs too: those are already in target/classes.
        [ $kind = test ] && [ -d $t/aars/main/"$(basename "$(dirname "$aar")")" ] && continue
        dir=$t/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d $out -x 'META-INF/*' 'module-info.class' 2>/dev/null || [ $? = 11 ]; fi
        done
        if [ $kind = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            # Debian's aapt (v1) rejects the <id name="x"/> shorthand.
            find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} -M src/main/AndroidManifest.xml \
    "${res[@]}" -I "$android_jar" -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.caldaza\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
