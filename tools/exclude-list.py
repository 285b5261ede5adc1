#!/usr/bin/env python3
"""Recompute pom.xml's java-compile <excludes>: javac over all Java sources (src/main/java + stubs),
drop files with errors, repeat until clean; write the failing set into pom.xml.
Run from a worktree root after `mvn -B -q generate-sources` (needs target/classes + R.java).
Files listed in KEEPOUT (duplicate copies that stay out) are always excluded.
Usage: python3 tools/exclude-list.py [--dry]   -> prints rounds, writes pom.xml, errors of round 1 in target/javac-errors.txt
"""
import os, re, subprocess, sys, glob, shutil
root=os.getcwd()
if not os.path.exists('target/cp.txt') or os.path.getmtime('target/cp.txt') < os.path.getmtime('pom.xml'):
    subprocess.run(['mvn','-B','-q','dependency:build-classpath','-Dmdep.outputFile=target/cp.txt'],check=True)
cp=open('target/cp.txt').read().strip()+':target/classes'
KEEPOUT=[l.strip() for l in open('tools/keepout.txt') if l.strip() and not l.startswith('#')] if os.path.exists('tools/keepout.txt') else []
files=sorted(glob.glob('src/main/java/**/*.java',recursive=True)+glob.glob('stubs/**/*.java',recursive=True))
rel=lambda f: f[len('src/main/java/'):] if f.startswith('src/main/java/') else f
cur=[f for f in files if rel(f) not in KEEPOUT]
rs=glob.glob('target/generated-sources/r/**/R.java',recursive=True)
bad_all=[]
for i in range(40):
    out='target/excl-classes'; shutil.rmtree(out,ignore_errors=True); os.makedirs(out)
    open('target/excl-files.txt','w').write('\n'.join(cur+rs))
    r=subprocess.run(['javac','-nowarn','-proc:none','-Xmaxerrs','100000','-encoding','UTF-8','-d',out,'-cp',cp,'@target/excl-files.txt'],capture_output=True,text=True)
    err=r.stdout+r.stderr
    if i==0: open('target/javac-errors.txt','w').write(err)
    bad=sorted(set(m for m in re.findall(r'^((?:src/main/java|stubs)/[^:]+\.java):',err,re.M)))
    print('round %d: %d files, %d with errors'%(i+1,len(cur),len(bad)))
    if not bad:
        if r.returncode!=0: print(err[-3000:]); sys.exit(1)
        break
    bad_all+=bad; cur=[f for f in cur if f not in bad]
ex=sorted(set([rel(f) for f in bad_all]+KEEPOUT))
print('excluded:',len(ex))
if '--dry' in sys.argv: sys.exit(0)
p=open('pom.xml').read()
block='\n'.join('              <exclude>%s</exclude>'%e for e in ex)
p=re.sub(r'(<excludes>\n)(.*?)(\n\s*</excludes>)',lambda m:m.group(1)+block+m.group(3),p,count=1,flags=re.S)
open('pom.xml','w').write(p)
