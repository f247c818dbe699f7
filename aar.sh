#!/bin/bash
# Build step run by Maven before compiling: unpacks the AARs that the dependency plugin copied to
# target/aar, links all resources with Debian's aapt into target/resources.ap_ and writes the R
# classes (the app's from aapt, each library's from its R.txt with the ids aapt gave).
set -e
cd target
rm -rf aar-x aar-classes r && mkdir -p aar-x aar-classes r/txt classes
res=()
for aar in aar/*.aar; do
  dir=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d aar-classes
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither aapt2's <id name="x"/> shorthand nor API 31's android:lStar.
    find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item name="\1" type="id"\/>/g' -e '/android:lStar/d' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    cat "$dir/R.txt" >> "r/txt/$package"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  -J r --output-text-symbols r -F resources.ap_
for txt in r/txt/*; do
  package=$(basename "$txt")
  mkdir -p "r/${package//.//}"
  awk -v package="$package" '
    NR == FNR { key = $2 " " $3; $1 = $2 = $3 = ""; value[key] = substr($0, 4); next }
    ($2 " " $3) in value && !seen[$2 " " $3]++ {
      fields[$2] = fields[$2] "    public static " $1 " " $3 " = " value[$2 " " $3] ";\n"
    }
    END {
      print "package " package ";\npublic final class R {"
      for (type in fields) print "  public static final class " type " {\n" fields[type] "  }"
      print "}"
    }' r/R.txt "$txt" > "r/${package//.//}/R.java"
done
javac -nowarn -d classes $(find r -name R.java)
# Robolectric finds the manifest and the linked resources through this file on the class path.
mkdir -p aar-classes/com/android/tools
cat > aar-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.syrevex.voiceofislam
END
