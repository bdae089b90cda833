/*
 * Manages the four SDK jar modules (must, main, vm, ui) kept under the app's private data
 * directory. It extracts bundled copies from assets and tracks each module's version and update
 * flag in preferences. It promotes downloaded jars from a "new/" staging subdirectory over the
 * installed ones, and loads the must jar into a class loader published in a static field.
 * getInstance picks the directory layout from ProcessUtil.isVirtualEnvironment, while newInstance
 * builds a manager for either layout so updateModule can copy staged jars between two of them. On
 * startup init wipes and re-extracts when the package file's timestamp changes, then applies a
 * pending must jar; load then expects the must jar on disk.
 */
package com.galtenor.assetsonly.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.galtenor.assetsonly.LebianSdk;
import com.galtenor.assetsonly.util.CompatClassLoader;
import com.galtenor.assetsonly.util.Logger;
import com.galtenor.assetsonly.util.ProcessUtil;
import com.galtenor.assetsonly.preferences.PreferencesHelper;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.util.zip.ZipFile;

/**
 * Serialization goes through the custom writeObject/readObject below, which carry only mainVer,
 * vmVer and uiVer as three ints; after deserialization every other field, including context and
 * the paths, keeps its Java default.
 */
public class ModuleManager implements Serializable{
	
	/**
	 * Appended to the SDK directory for the newVer layout; extractAssetJars strips it again to
	 * reach the base SDK directory.
	 */
	public static final String NEWVER_SDK_DIR= "newver/";
	public final static String VM_JAR = "lbvmrt.jar";
	public final static String MAIN_JAR = "assetsonly.jar";
	public final static String UI_JAR = "lbui.jar";
	public final static String MUST_JAR = "lbmust.jar";
	public final static String BGSERVICE_CLASS_NAME = "com.galtenor.assetsonly.main.BGService";
	private Context context;
	/**
	 * Always ends with '/', either dataDir/.lebiansdk/ or dataDir/.lebiansdk/newver/, so callers
	 * append names directly, e.g. sdkDir + "new/" is the staging root.
	 */
	private String sdkDir;
	private String dataDir;
	/**
	 * Relative to the external storage root; saveVersions appends the version file name to it.
	 */
	private String externalDataPath;
	/**
	 * preference存储key的前缀，用于区分新加载器和其它版本的jar包
	 */
	private String keyPrefix;
	/**
	 * Cached module versions, -1 meaning absent or unknown; each getter overwrites its field with
	 * the freshly resolved value and saveVersions persists all four.
	 */
	private int mainVer;
	private int vmVer;
	private int uiVer;
	private int mustVer;
	/**
	 * 标记jar包更新模式(备份，覆盖，不操作)
	 */
	private int mainFlag;
	/**
	 * Set from strings by the setters, which fall back to 0 on unparsable input, and persisted
	 * under "<prefix><module>flag".
	 */
	private int vmFlag;
	private int uiFlag;
	private int mustFlag;
	/**
	 * Chooses both the newver/ subdirectory and the "v2" key prefix, so the two layouts keep
	 * separate files and separate preference entries.
	 */
	private boolean newVer;
	
    private ModuleManager(Context context) {
    	// The default layout follows whether the process runs in the virtual environment reported
    	// by ProcessUtil.
    	this(context,ProcessUtil.isVirtualEnvironment());
    }

    private ModuleManager(Context context,boolean newVer) {
		this.context = context;
		this.newVer = newVer;
		dataDir = this.context.getApplicationInfo().dataDir;
        externalDataPath = "/Android/data/" + this.context.getApplicationInfo().packageName;
		sdkDir = dataDir + "/.lebiansdk/"+(newVer?NEWVER_SDK_DIR:"");
		this.keyPrefix = newVer?"v2":"";
	}
    
    /**
     * 根据完整的jar包名称获取模块相对路径
     * @param jarName 类似assetsonly.jar
     */
    private String moduleForJar(String jarName) {
		if (jarName.equals(MAIN_JAR)) return "main";
		if (jarName.equals(VM_JAR)) return "vm";
		if (jarName.equals(UI_JAR)) return "ui";
		return "must";
    }
    
    /**
     * Copies newer main, ui and must jars from local's staging area into sever's; vm is not passed
     * here. Each module is handled on its own, so a failed copy does not stop the next.
     */
    static void syncModules(ModuleManager local, ModuleManager sever) {
    	updateModule(local, sever, "main");
    	updateModule(local, sever, "ui");
    	updateModule(local, sever, "must");
    }
    
    /**
     * Recursively deletes <jar base>.odex and <jar base>.vdex under dir, e.g. lbmust.jar gives
     * lbmust.odex and lbmust.vdex. The count is local to each call; once two matches are deleted
     * in one directory, its remaining entries, subdirectories included, are skipped.
     */
    private void deleteOatFiles(File dir,String jarName) {
        // jarName must contain a '.', otherwise substring(0, -1) throws.
        String odexFileName = jarName.substring(0, jarName.lastIndexOf('.')) + ".odex";
        String vdexFileName = jarName.substring(0, jarName.lastIndexOf('.')) + ".vdex";
        File[] childFiles = dir.listFiles();
        int deleteVdexOdex = 0;
        if (childFiles != null) {
            for (File file : childFiles) {
                if (file.isDirectory()) {
                    deleteOatFiles(file, jarName);
                } else if (file.getName().equals(odexFileName) || file.getName().equals(vdexFileName)) {
                    Logger.debug("LBSMC", "remove " + file.getPath());
                    file.delete();
                    deleteVdexOdex += 1;
                    if (deleteVdexOdex == 2) { //删除成功一个 odex && vdex 结束对单个jar的操作
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Copies one module's jar from local to sever when local's resolved version is strictly
     * greater than sever's, then records that version and carries local's flag over under sever's
     * key prefix. Returns true only when a copy was needed and finished; unknown module names
     * return true without doing anything, and equal or older versions return false.
     */
    private static boolean updateModule(ModuleManager local, ModuleManager sever, String jarOrModule) {
    	boolean result = true;
    	
    	int newV;
    	boolean needMove;
    	String jarName;
    	Context mC = local.context;
    	String jarTag;
    	if ("ui".equals(jarOrModule)) {
    		// The getters return -1 when neither a staged nor an installed jar exists, so local
    		// version 5 against a missing sever jar (-1) triggers the copy.
    		newV = local.getUIVer();
    		needMove = newV > sever.getUIVer();
    		jarName = UI_JAR;
    		jarTag = "ui";
    	} else if ("main".equals(jarOrModule)) {
    		newV = local.getMainVer();
    		needMove = newV > sever.getMainVer();
    		jarName = MAIN_JAR;
    		jarTag = "main";
    	} else if ("must".equals(jarOrModule)) {
    		newV = local.getMustVer();
    		needMove = newV > sever.getMustVer();
    		jarName = MUST_JAR;
    		jarTag = "must";
    	} else {
    		return true;
    	}
    	
    	// The flag is read with local's prefix and written back below with sever's prefix.
    	int defFlag = PreferencesHelper.getInt(mC, "lebian_module_base", 
                local.keyPrefix+jarTag + "flag", 0);
    	if (needMove) {
			// Source is local's staged jar, falling back to local's installed jar in sdkDir.
			File jarFile = new File(local.getDownloadDir() + jarOrModule, jarName);
			String targetSdkPath = sever.getDownloadDir() + jarOrModule + File.separator + jarName;
			File targetSdkFile = new File(targetSdkPath);
			// Copying into a .tmp file and renaming afterwards keeps a partly written jar from
			// ever sitting at the target path.
			String tmpSdkPath = targetSdkPath + ".tmp";
			if (!targetSdkFile.getParentFile().exists()) {
				targetSdkFile.getParentFile().mkdirs();
			}
			if (!jarFile.exists()) {
				// 下载目录中没有时，使用当前sdk目录中的jar包
				jarFile = new File(local.sdkDir, jarName);  
			}
			// A missing or unreadable source skips the copy, so the method returns false.
			if (!jarFile.exists() || !jarFile.canRead()) {
				//FileNotFoundException or SecurityException
				result = false;
			}
			if (result) {	
				boolean rename = false;
				File dir = new File(sever.getDownloadDir());
				if (!dir.exists()){
					dir.mkdirs();
				}
				FileChannel inCh = null;
				FileChannel outCh = null;
				try {
					inCh = new FileInputStream(jarFile.getPath()).getChannel();
					outCh = new FileOutputStream(tmpSdkPath).getChannel();
					outCh.transferFrom(inCh, 0, inCh.size());
				} catch (Exception e) {
					result = false;
					e.printStackTrace();
				} finally {
					if(inCh != null) {
						try {
							inCh.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(outCh != null) {
						try {
							outCh.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (result) {
					File f = new File(tmpSdkPath);
					rename = f.renameTo(targetSdkFile);//移动文件
				}
				// rename is still false when the copy threw, so this branch also cleans up the
				// .tmp left by a failed copy.
				if (!rename) {
					result = false;
					new File(tmpSdkPath).delete();
				} else {
					// "new<module>" is the first key the getters consult, so sever will now report
					// newV for this module.
					PreferencesHelper.putInt(local.context, "lebian_module_base",
							sever.keyPrefix+"new" + jarOrModule, newV);
					PreferencesHelper.putInt(local.context, "lebian_module_base",
							sever.keyPrefix+jarOrModule + "flag", defFlag);
				}
			}
    	}
    	return needMove && result;
    }

    /**
     * 如果有新的模块呢，就覆盖原模块
     *
     */
    private void applyPendingJar(String jarName) {
    	String jarModule = moduleForJar(jarName);
        File newJarFile = new File(sdkDir+"new/" + jarModule, jarName);
        if (newJarFile.exists()) {
        	// For the UI jar, cached background files are cleared on internal and external storage
        	// and drawables re-extracted from the staged jar; this runs before the zip check
        	// below.
        	if (jarName.equals(UI_JAR)) {
                String assetDir = context.getApplicationInfo().dataDir+"/lebian/";
        		BaseUtil.deleteBackgroundFiles(new File(assetDir));
        		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        			String externalAssetDir = Environment.getExternalStorageDirectory().toString()+"/Android/data/"+context.getPackageName()+"/files/lebian/";
        			BaseUtil.deleteBackgroundFiles(new File(externalAssetDir));
        		}
        		BaseUtil.extractDrawables(newJarFile.getAbsolutePath(), assetDir);
        	}
            try {
                // A corrupt or non-zip file throws here and goes to the catch, leaving the
                // installed jar untouched.
                new ZipFile(newJarFile).close();
                File curFile = new File(sdkDir, jarName);
                if(curFile.exists()) {                 
                    curFile.delete();
                    // Removes optimized output derived from the old jar: a sibling .dex if
                    // present, otherwise matching odex/vdex files under the sibling oat directory.
                    File dexFile = new File(curFile.getPath().substring(0,
                            curFile.getPath().lastIndexOf('.')) + ".dex");
                    if (dexFile.exists()) {
                        Logger.debug("LBSMC", "remove " + dexFile.getPath());
                        dexFile.delete();
                    } else {
                        File oatFile = new File(curFile.getParentFile(),"oat");
                        if (oatFile.exists() && oatFile.isDirectory()){//delete oat files
                            deleteOatFiles(oatFile,jarName);
                        }
                    }
                    // The module's native library directory, e.g. sdkDir/libmust, is removed along
                    // with the old jar.
                    File curLibFile = new File(sdkDir+"lib" + jarModule);
                    BaseUtil.deleteRecursively(curLibFile);
                }
                newJarFile.renameTo(curFile);
                // Clears the whole staging subdirectory once the jar has been moved out of it.
                File jarDir = new File(sdkDir+"new/" + jarModule);
                BaseUtil.deleteRecursively(jarDir); 
            } catch(Exception e) {

                newJarFile.delete();
                
                PreferencesHelper.remove(context, "lebian_module_base", 
                		keyPrefix+"new" + jarModule);
                e.printStackTrace();
            }
        }
    }
    
    /**
     * These four checks look only at the installed copy in sdkDir, not at staged copies.
     */
    private boolean hasMustJar() {
        File mustJardFile = new File(sdkDir, MUST_JAR);
    	return mustJardFile.exists();
    }
    
    private boolean hasMainJar() {
        File mustJardFile = new File(sdkDir, MAIN_JAR);
    	return mustJardFile.exists();
    }
    
    private boolean hasVmJar() {
        File mustJardFile = new File(sdkDir, VM_JAR);
    	return mustJardFile.exists();
    }
    
    private boolean hasUiJar() {
        File mustJardFile = new File(sdkDir, UI_JAR);
    	return mustJardFile.exists();
    }
    
    /**
     * Holds the Context from the first getInstance call; contexts passed later are ignored.
     */
    private static ModuleManager instance = null;
    
    public static ModuleManager getInstance(Context context) {
        // Locking on the class makes concurrent first calls share one instance; the layout is
        // fixed by that first call.
        synchronized (ModuleManager.class) {
            if (instance == null) {
                instance = new ModuleManager(context);
            }
            return instance;
        }
    }
    
    /**
     * Not cached, so each call gets an independent manager, e.g. for the other layout in
     * syncModules.
     */
    public static ModuleManager newInstance(Context context,boolean newVer) {
    	return new ModuleManager(context,newVer);
    }
    
    /**
     * Reads back the three ints in the order writeObject wrote them: main, vm, ui.
     */
    private void readObject(ObjectInputStream stream) throws IOException {
        mainVer = stream.readInt();
        vmVer = stream.readInt();
        uiVer = stream.readInt();
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.writeInt(mainVer);
        stream.writeInt(vmVer);
        stream.writeInt(uiVer);
    }

    /**
     * Must is applied first, matching init, which applies only the must jar.
     */
    protected void applyAllPending() {
        applyPendingJar(MUST_JAR);
        applyPendingJar(MAIN_JAR);
        applyPendingJar(VM_JAR);
        applyPendingJar(UI_JAR);
    }
    
    /**
     * 保存模块版本 仅内置版本，更新版本
     */
    protected void saveVersions(boolean inner) {
    	if (inner){
    		PreferencesHelper.putInt(context, "lebian_module_base", keyPrefix+"defmust", mustVer);
    		PreferencesHelper.putInt(context, "lebian_module_base", keyPrefix+"defmain", mainVer);
    		PreferencesHelper.putInt(context, "lebian_module_base", keyPrefix+"defvm", vmVer);
    		PreferencesHelper.putInt(context, "lebian_module_base", keyPrefix+"defui", uiVer);
    	}else{
	    	PreferencesHelper.putInt(context, "lebian_module_base", keyPrefix+"newmust", mustVer);
	        PreferencesHelper.putInt(context, "lebian_module_base", keyPrefix+"newmain", mainVer);
	        PreferencesHelper.putInt(context, "lebian_module_base", keyPrefix+"newvm", vmVer);
	        PreferencesHelper.putInt(context, "lebian_module_base", keyPrefix+"newui", uiVer);
	        PreferencesHelper.putInt(context, "lebian_module_base", keyPrefix+"mustflag", mustFlag);
	        PreferencesHelper.putInt(context, "lebian_module_base", keyPrefix+"mainflag", mainFlag);
	        PreferencesHelper.putInt(context, "lebian_module_base", keyPrefix+"vmflag", vmFlag);
	        PreferencesHelper.putInt(context, "lebian_module_base", keyPrefix+"uiflag", uiFlag);
    	}
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // save sdk version to /Android/data/PACKAGE/sdkinfo_v2.txt
                File outFile = new File(Environment.getExternalStorageDirectory(), externalDataPath + "/sdkinfo_v2.txt");
                outFile.getParentFile().mkdirs();
                // Deleting first makes the file hold just the current four lines.
                if (outFile.exists()) outFile.delete();
                PrintWriter pw = new PrintWriter(new FileOutputStream(outFile));
                pw.println(mustVer);
                pw.println(mainVer);
                pw.println(vmVer);
                pw.println(uiVer);
                pw.flush();
                pw.close();
            }
        } catch (Exception e) {
            Logger.debug("LBSMC", "save sdkinf to sdcard failed, main=" + mainVer + ", vm=" + vmVer + ", ui=" + uiVer);
        }
    }

    /**
     * Copies each of the four jars from assets to "<jar>.ext", checks it opens as a zip, then
     * replaces the installed jar with it. A failed copy or check for one jar is logged and its
     * .ext file deleted, and the loop moves on to the next jar.
     */
    protected void extractAssetJars() {
    	String[] jars = new String[] {MUST_JAR, MAIN_JAR, VM_JAR, UI_JAR};
        File file = new File(sdkDir);
        if(!file.exists())
            file.mkdirs();
        // dir is the base SDK directory: dataDir/.lebiansdk/newver/ becomes dataDir/.lebiansdk/,
        // and the base layout is left unchanged.
        String dir = sdkDir;
        if(dir.endsWith(NEWVER_SDK_DIR))
            dir = dir.substring(0, dir.indexOf(NEWVER_SDK_DIR));
        for (String jarName : jars) {
            String destPath = sdkDir + jarName;
            byte[] buffer = new byte[1024];
            int bytesRead;
            InputStream is = null;
            OutputStream os = null;
            try {
                is = context.getAssets().open(jarName);
                os = new FileOutputStream(destPath + ".ext");
                // read returns -1 at end of stream, which ends the loop.
                while((bytesRead = is.read(buffer)) > 0) {
                    os.write(buffer, 0, bytesRead);
                }
                os.flush();
                os.close();
                is.close();
                
                File outFile = new File(destPath+".ext");
                try {
                    new ZipFile(outFile).close();
                    outFile = new File(destPath);
                    // The installed jar is deleted first so the rename has a free target.
                    outFile.delete();
                    File fileTmp = new File(destPath+".ext");
                    fileTmp.renameTo(outFile);
                } catch (Exception e) {
                    Logger.debug("LBSMC", "invalid " + jarName);
                    e.printStackTrace();
                    outFile.delete();
                }
            } catch (Exception e) {
                Logger.debug("LBSMC", "extract jar failed: " + jarName);
                try {
                    if (os != null) os.close();
                } catch (IOException ignored) {
                }
                try {
                    if (is != null) is.close();
                } catch (IOException ignored) {
                }
                new File(destPath+".ext").delete();
            }
        }
            
        // vmVer starts as the version code of the vm jar in the base directory, -1 if absent.
        vmVer = -1;
        BaseUtil util = BaseUtil.getInstance(context);
        if(new File(dir,VM_JAR).exists()) {
            vmVer = util.getApkVersionCode(dir+VM_JAR);
        }
        int currentVmVer = -1;
        if(new File(sdkDir,VM_JAR).exists()) {
            currentVmVer = util.getApkVersionCode(sdkDir+VM_JAR);
        }
        // 复制assets里的vm包到data目录下，要判断下vm的版本是否一致。
        boolean inner = !sdkDir.endsWith(NEWVER_SDK_DIR)
        		|| (sdkDir.endsWith(NEWVER_SDK_DIR) && vmVer != currentVmVer
        		&& !PreferencesHelper.getBoolean(context, "lebian_module_base",
                        "vmupdate", false));
        // inner holds for the base layout in every case; for newver it holds only when the base vm
        // version differs from sdkDir's vm version and the unprefixed "vmupdate" flag is false.
        // Example: newver with both vm versions 12 gives false, so no baselines are saved.
        if (inner) {
            // vm takes the sdkDir version while the other three come from dir; in the base layout
            // dir equals sdkDir, so all four come from the just-extracted jars.
            vmVer = currentVmVer;
            mainVer = -1;
            uiVer = -1;
            mustVer = -1;
            if(new File(dir,MUST_JAR).exists()) {
                mustVer = util.getApkVersionCode(dir+MUST_JAR);
            }
            if(new File(dir,MAIN_JAR).exists()) {
                mainVer = util.getApkVersionCode(dir+MAIN_JAR);
            }
            if(new File(dir,UI_JAR).exists()) {
                uiVer = util.getApkVersionCode(dir+UI_JAR);
            }
            saveVersions(inner);
        }
        
        // Refreshes UI assets from the installed UI jar, mirroring the staged-jar handling in
        // applyPendingJar.
        if(hasUiJar()) {
			String assetDir = context.getApplicationInfo().dataDir+"/lebian/";
			BaseUtil.deleteBackgroundFiles(new File(assetDir));
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String externalAssetDir = Environment.getExternalStorageDirectory().toString()+"/Android/data/"+context.getPackageName()+"/files/lebian/";
				BaseUtil.deleteBackgroundFiles(new File(externalAssetDir));
			}
            BaseUtil.extractDrawables(sdkDir+UI_JAR, assetDir);
		}
	}
    
    /**
     * 下载的模块没有装上：它的版本和标志回到已保存的值
     */
    protected void restoreVersion(String type) {
        if ("main".equals(type)) {
            getMainVer();
            mainFlag = PreferencesHelper.getInt(context, "lebian_module_base", keyPrefix+"mainflag", 0);
        } else if ("must".equals(type)) {
            getMustVer();
            mustFlag = PreferencesHelper.getInt(context, "lebian_module_base", keyPrefix+"mustflag", 0);
        } else if ("ui".equals(type)) {
            getUIVer();
            uiFlag = PreferencesHelper.getInt(context, "lebian_module_base", keyPrefix+"uiflag", 0);
        } else {
            getVMVer();
            vmFlag = PreferencesHelper.getInt(context, "lebian_module_base", keyPrefix+"vmflag", 0);
        }
    }

    /**
     * Staging root for downloaded modules, laid out as new/<module>/<jar>.
     */
    public String getDownloadDir() {
    	return sdkDir + "new/";
    }

    /**
     * Resolves in order: the "newmain" key, the "defmain" key, the staged jar's version code, then
     * the installed jar's; it stays -1 when neither jar file exists. getMustVer and getUIVer
     * follow the same order.
     */
    public int getMainVer() {
    	int mainVer = -1;
    	if (new File(sdkDir+"new/main/", MAIN_JAR).exists() || hasMainJar()) {
	        mainVer = PreferencesHelper.getInt(context,
	                "lebian_module_base", keyPrefix+"newmain", -1);
	        if (mainVer == -1) {
	        	mainVer = PreferencesHelper.getInt(context,
		                "lebian_module_base", keyPrefix+"defmain", -1);
	        }
	        if(mainVer == -1) {
	            mainVer = BaseUtil.getInstance(context).getApkVersionCode(sdkDir+"new/main/" + MAIN_JAR, true);
	        }
	        if(mainVer == -1) {
	            mainVer = BaseUtil.getInstance(context).getApkVersionCode(sdkDir + MAIN_JAR, true);
	        }
	    } 
    	this.mainVer = mainVer;
        return mainVer;
    }

    public int getMustVer() {
    	int mustVer = -1;
    	if (new File(sdkDir+"new/must/", MUST_JAR).exists() || hasMustJar()) {
	        mustVer = PreferencesHelper.getInt(context,
	        		"lebian_module_base", keyPrefix+"newmust", -1);
	        if(mustVer == -1) {
                mustVer = PreferencesHelper.getInt(context, 
                        "lebian_module_base", keyPrefix+"defmust", -1);                
            }
	        if(mustVer == -1) {
	            mustVer = BaseUtil.getInstance(context).getApkVersionCode(sdkDir+"new/must/" + MUST_JAR, true);
	        }
	        if(mustVer == -1) {
	            mustVer = BaseUtil.getInstance(context).getApkVersionCode(sdkDir + MUST_JAR, true);
	        }
	    } 
    	this.mustVer = mustVer;
    	return mustVer;
    }

    public int getUIVer() {
    	int uiVer = -1;
    	if (new File(sdkDir+"new/ui/", UI_JAR).exists() || hasUiJar()) {
	        uiVer = PreferencesHelper.getInt(context,
	        		"lebian_module_base", keyPrefix+"newui", -1);
	        if(uiVer == -1) {
                uiVer = PreferencesHelper.getInt(context, 
                        "lebian_module_base", keyPrefix+"defui", -1);                
            }
	        if(uiVer == -1) {
	            uiVer = BaseUtil.getInstance(context).getApkVersionCode(sdkDir+"new/ui/" + UI_JAR, true);
	        }
	        if(uiVer == -1) {
	            uiVer = BaseUtil.getInstance(context).getApkVersionCode(sdkDir + UI_JAR, true);
	        }
	    } 
    	this.uiVer = uiVer;
        return uiVer;
    }
    
    public int getVMVer() {
    	int vmVer = -1;
    	// Differs from the other getters: the "newvm" key is used only when the unprefixed
    	// "vmupdate" flag is set, and both jar files, plus the newver/ path under sdkDir, are
    	// tried before the "defvm" baseline key.
    	if (new File(sdkDir+"new/vm/", VM_JAR).exists() || hasVmJar()) {
	        boolean useRemote = PreferencesHelper.getBoolean(context, 
	                "lebian_module_base", "vmupdate", false);
	        if(useRemote) {
	            vmVer = PreferencesHelper.getInt(context, 
	                    "lebian_module_base", keyPrefix+"newvm", -1);
	        }
	        if(vmVer == -1) {
	            vmVer = BaseUtil.getInstance(context).getApkVersionCode(sdkDir+"new/vm/" 
	            		+ VM_JAR, true);
	        }
	        if(vmVer == -1) {
	        	//拼接new-ver前缀的更新包
	        	vmVer = BaseUtil.getInstance(context).getApkVersionCode(sdkDir+NEWVER_SDK_DIR 
	            		+ VM_JAR, true);
	        }
	        if(vmVer == -1) {
	            vmVer = PreferencesHelper.getInt(context, 
	                    "lebian_module_base", keyPrefix+"defvm", -1);
	        }
	        if(vmVer == -1) {
	            vmVer = BaseUtil.getInstance(context).getApkVersionCode(sdkDir + VM_JAR, true);
	        }
	    } 
    	this.vmVer = vmVer;
        return vmVer;
    }

    /**
     * 安装或解压SDK资源。1）没有sdk时，解压内置sdk。2）有新的must模块时，覆盖旧模块
     */
    public void init() {
        // The package file's modification time names a marker file in sdkDir; a missing marker is
        // taken as a fresh install or update.
        long bootTime = new File(context.getPackageResourcePath()).lastModified();
        File file = new File(sdkDir, String.valueOf(bootTime));
        if(!file.exists()) {
            boolean vmInstalled = ProcessUtil.isVirtualEnvironment();
            Logger.debug("LBSMC", "reinstalled, runningOnVm=" + vmInstalled);
            // Wipes all installed and staged modules before re-extracting.
            BaseUtil.deleteRecursively(new File(sdkDir));
            if(!vmInstalled) {
                // Within the "lebian_base" preference file, a lastVersionSdk of 0 means none was
                // recorded yet, so firstInstalled is written only on that first run; that file is
                // not cleared below.
                long lastBoot = (Long) new BaseUtil.SharedPrefs(context, "lebian_base").get("lastVersionSdk", 0L);
                if(lastBoot == 0) {
                    new BaseUtil.SharedPrefs(context, "lebian_base").put("firstInstalled", bootTime);
                }
                new BaseUtil.SharedPrefs(context, "lebian_base").put("lastVersionSdk", bootTime);
                // Clearing the module preferences drops stale versions and flags; extractAssetJars
                // then saves fresh baselines when its inner condition holds.
                PreferencesHelper.clear(context, "lebian_module_base");
                PreferencesHelper.putBoolean(context, "lebian_module_base", "reinstalled", true);
            }
            extractAssetJars();
            try {
                // The marker is created only after extraction, so an interrupted extraction
                // repeats on the next start.
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Re-extracts when any required jar is missing even though the marker exists.
        if (!sdkExists()) {
            extractAssetJars();
        }
        applyPendingJar(MUST_JAR);
    }
    /**
     * 加载sdk
     */
    public void load(String procName) {
    	// Expects the must jar to be a valid zip; a corrupt one triggers a full re-extraction from
    	// assets before loading.
    	if(!sdkExists()) {
    		extractAssetJars();	
		}
        boolean status = false;
        File jarFile = new File(sdkDir, MUST_JAR);
        try {
            new ZipFile(jarFile).close();
        } catch (Exception ex) {
            extractAssetJars();	//sdk损坏时，重新释放,这里会破坏新模块覆盖了，
            status = jarFile.exists();
            Logger.debug("LBSMC", "load: after "+status+" error"+ex);
        }
        // status is recomputed here, so the value set in the catch is replaced.
        status = jarFile.exists();
        if (status) {
            // Native library path is the jar's directory plus "/liblbmust", from MUST_JAR's name
            // before its first '.'.
            String libPath = jarFile.getParent()+"/lib"+MUST_JAR.substring(0, MUST_JAR.indexOf('.'));
            ClassLoader dexClassLoader = null;
            // The bugreport and lbmain processes use CompatClassLoader, every other process a
            // plain DexClassLoader; both use sdkDir for optimized output and the app's class
            // loader as parent.
            if (procName.endsWith(":lebian.bugreport") || procName.endsWith(":lbmain")) {
                dexClassLoader = CompatClassLoader.create(jarFile.getPath(), jarFile.getParent(), libPath, context.getClassLoader(), false,false);
            } else {
                dexClassLoader = new DexClassLoader(jarFile.getPath(), jarFile.getParent(), libPath, context.getClassLoader());
            }
            MUST_CL = dexClassLoader;
            LebianSdk.MUST_CL = MUST_CL;
        }
    }
    
    /**
     * Stays null until load finds the must jar; load also copies it to LebianSdk.MUST_CL.
     */
    public static ClassLoader MUST_CL;
    
    /**
     * sdk是否存在
     */
    public boolean sdkExists() {
    	// USE_REGENG defaults to true, in which case the vm jar is required as well.
    	if(SettingsReader.getBoolean(context, "USE_REGENG", true)) {
    		return hasMainJar() && hasMustJar() && hasUiJar() && hasVmJar();
    	}else {
        	return hasMainJar() && hasMustJar() && hasUiJar();			
		}
    }
    
    /**
     * Integer.valueOf("3") gives 3; a non-numeric string or null throws NumberFormatException and
     * the flag becomes 0. The other flag setters behave the same.
     */
    public void setMainFlag(String mainFlag) {
    	try {
    		this.mainFlag = Integer.valueOf(mainFlag);
    	} catch(NumberFormatException e) {
    		this.mainFlag = 0;
    	}
    }
    
    /**
     * Only the field changes; saveVersions must run to persist it, and a later getMainVer call
     * overwrites it.
     */
    public void setMainVer(int mainVer) {
        this.mainVer = mainVer;
    }

    public void setMustFlag(String mustFlag) {
    	try {
    		this.mustFlag = Integer.valueOf(mustFlag);
    	} catch(NumberFormatException e) {
    		this.mustFlag = 0;
    	}
    }

    public void setMustVer(int mustVer) {
        this.mustVer = mustVer;
    }

    public void setUIFlag(String uiFlag) {
    	try {
    		this.uiFlag = Integer.valueOf(uiFlag);
    	} catch(NumberFormatException e) {
    		this.uiFlag = 0;
    	}
    }

    public void setUIVer(int uiVer) {
        this.uiVer = uiVer;
    }
    
    public void setVMFlag(String vmFlag) {
    	try {
    		this.vmFlag = Integer.valueOf(vmFlag);
    	} catch(NumberFormatException e) {
    		this.vmFlag = 0;
    	}
    }

    public void setVMVer(int vmVer) {
        this.vmVer = vmVer;
    }
    
    public void startBase() {
        try {
            Logger.debug("LBSMC", "start base");
            Intent intent;
            // In the virtual environment the intent carries an action, package, explicit
            // component, a host-intent marker, sdkVersion and from=4; otherwise a plain explicit
            // intent with from=1. Any failure is only logged.
            if(ProcessUtil.isVirtualEnvironment()) {
                intent = new Intent("com.galtenor.assetsonly.action.BaseService");
                intent.setPackage(context.getPackageName());
                ComponentName comp = new ComponentName(context,BaseService.class.getName());
                intent.setComponent(comp);
                intent.putExtra("extra.lbsdk.hostintent", true);
                intent.putExtra("sdkVersion",220407);
                intent.putExtra("from", 4);
            } else {
                intent = new Intent(context, BaseService.class);
                intent.putExtra("from", 1);
            }
            ServiceLauncher.getInstance(context).launch(intent);
        } catch(Exception e) {
            Logger.debug("LBSMC", "startBase e=" + e);
        }
    }
    /**
     * 版本检测
     */
    public void startBg(Bundle bundle) {
    	// Runs only when all required jars are installed; a non-null bundle replaces the intent's
    	// extras entirely, and launch failures are only logged.
    	if(sdkExists()) {
            Logger.debug("LBSMC", "start dns");
    		try {
    			Intent intent = new Intent("com.galtenor.open.action.gameverchk");
    			ComponentName bgService = new ComponentName(context, BGSERVICE_CLASS_NAME);
    			intent.setComponent(bgService);
    			if(bundle != null) {
    				intent.replaceExtras(bundle);
    			}
				intent.setPackage(context.getPackageName());
    			BaseUtil.startService(intent, context);
    		} catch(Exception e) {
        		Logger.debug("LBSMC", "startBg e=" + e);
    		}
    	}		
	}
}
