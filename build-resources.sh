#!/bin/bash
# Run by Maven: unpacks the AndroidX AARs (classes into target/classes, res/ for aapt) and links
# them with src/main/res by Debian's aapt into R classes and target/resources.ap_ for Robolectric.
set -e
rm -rf target/aar target/r
mkdir -p target/aar target/r target/classes
res=() packages=()
for aar in $(tr : ' ' < target/aars.txt); do
  dir=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
# aapt 1 knows no <id name="x"/>, the shorthand of aapt2.
grep -rlE '<id name=' target/aar --include='*.xml' | xargs -r sed -i -E 's#<id name="([^"]+)" */>#<item name="\1" type="id"/>#g'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/r -F target/resources.ap_
javac -nowarn -d target/classes $(find target/r -name R.java)
