#!/usr/bin/env python3
"""Compiles src/main/res and the manifest with Debian's aapt, pinning every resource the project
defines to the number R.java gives it (a generated values/public.xml), and points Robolectric at
the result through com/android/tools/test_config.properties on the test class path."""
import os, re, shutil, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, "target")
res = os.path.join(root, "src", "main", "res")
manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
rjava = os.path.join(root, "src", "main", "java", "com", "syledor", "tapatalktshirtforums", "activity", "R.java")
framework = "/usr/share/android-framework-res/framework-res.apk"

ids = {}
kind = None
for line in open(rjava, encoding="utf-8"):
    m = re.search(r"public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r"public static final int (\w+) = (-?\d+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2))

defined = set()
values_tags = {"string": "string", "color": "color", "style": "style", "string-array": "array",
               "array": "array", "integer-array": "array", "bool": "bool"}
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        text = open(os.path.join(res, folder, name), "rb").read().decode("utf-8", "ignore") \
            if name.endswith(".xml") else ""
        if kind == "values":
            for tag, value in re.findall(r"<([\w-]+)\s+name=\"([\w.]+)\"", text):
                if tag in values_tags:
                    defined.add((values_tags[tag], value.replace(".", "_")))
                elif tag == "item":
                    pass
            for value in re.findall(r"<item\s+type=\"id\"\s+name=\"(\w+)\"", text):
                defined.add(("id", value))
        else:
            defined.add((kind, name.split(".")[0]))
        for value in re.findall(r"@\+id/(\w+)", text):
            defined.add(("id", value))

missing = sorted(d for d in defined if d not in ids)
if missing:
    sys.exit("resources that R.java does not hold: %s" % missing)

work = os.path.join(target, "aapt")
shutil.rmtree(work, ignore_errors=True)
shutil.copytree(res, os.path.join(work, "res"))
with open(os.path.join(work, "res", "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for kind, name in sorted(defined, key=lambda d: ids[d]):
        out.write("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />\n" % (kind, name, ids[(kind, name)]))
    out.write("</resources>\n")

apk = os.path.join(work, "resources.ap_")
subprocess.check_call(["aapt", "package", "-f", "--no-crunch", "-M", manifest, "-S", os.path.join(work, "res"),
                       "-I", framework, "-F", apk])

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as out:
    out.write("android_resource_apk=%s\n" % apk)
    out.write("android_merged_manifest=%s\n" % manifest)
    out.write("android_custom_package=com.syledor.tapatalktshirtforums.activity\n")
