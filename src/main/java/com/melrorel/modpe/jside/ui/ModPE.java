/*
 * Declares the functions that Rhino scripts can call as statics on a JavaScript object named
 * "ModPE", covering recipes, items, textures, saved data, chat, camera, world joining and game
 * settings. Each function takes typed arguments, which Rhino converts from script values, and
 * returns no value. The class holds no state, and no function calls another.
 */
package com.melrorel.modpe.jside.ui;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSStaticFunction;

public class ModPE extends ScriptableObject{
	
	/**
	 * Rhino's ScriptableObject.defineClass takes the script-visible constructor name from this
	 * value, so scripts reach these members through "ModPE".
	 */
	@Override
	public String getClassName(){
		return "ModPE";
	}
	
	@JSStaticFunction
	public static void addCraftRecipe(int id,int count,int damage,Scriptable recipe){}
	
	@JSStaticFunction
	public static void addFurnaceRecipe(int inputId,int outputId,int outputDamage){}
	
	@JSStaticFunction
	public static void canSeeSky(int x,int y,int z){}
	
	@JSStaticFunction
	public static void dumpVtable(String className,int size){}
	
	@JSStaticFunction
	public static void getBytesFromTexturePack(String path){}
	
	@JSStaticFunction
	public static void getChestSlotCustomName(int x,int y,int z,int slot,int extra){}
	
	@JSStaticFunction
	public static void getItemName(int id,int  damage,boolean internal){}
	
	@JSStaticFunction
	public static void getLanguage(){}
	
	@JSStaticFunction
	public static void getMinecraftVersion(){}
	
	@JSStaticFunction
	public static void getMinecraftVerson(){}
	
	@JSStaticFunction
	public static void getOS(){}
	
	@JSStaticFunction
	public static void joinServer(String address,int port){}
	
	@JSStaticFunction
	public static void langEdit(String key,String value){}
	
	@JSStaticFunction
	public static void leaveGame(){}
	
	@JSStaticFunction
	public static void log(String txt){}
	
	@JSStaticFunction
	public static void openInputStreamFromTexturePack(String path){}
	
	@JSStaticFunction
	public static void overrideTexture(String path,String url){}
	
	@JSStaticFunction
	public static void readData(String key){}
	
	@JSStaticFunction
	public static void removeData(String key){}
	
	@JSStaticFunction
	public static void resetFov(){}
	
	@JSStaticFunction
	public static void resetImages(){}
	
	@JSStaticFunction
	public static void saveData(String key,String value){}
	
	@JSStaticFunction
	public static void selectLevel(String dir,String name,String seed,int mode){}
	
	@JSStaticFunction
	public static void sendChat(String text){}
	
	@JSStaticFunction
	public static void setCamera(int id){}
	
	@JSStaticFunction
	public static void setChestSlotCustomName(int x,int y,int z,int slot,int extra){}
	
	@JSStaticFunction
	public static void setFoodItem(int id,String icon,int iconIndex,int hunger,String name,int maxStack){}
	
	/**
	 * A boxed Double parameter receives the script number as it is, with no rounding to an
	 * integer.
	 */
	@JSStaticFunction
	public static void setFov(Double fov){}
	
	@JSStaticFunction
	public static void setGameSpeed(Double speed){}
	
	@JSStaticFunction
	public static void setGrassColor(int x,int z,int color){}
	
	@JSStaticFunction
	public static void setGuiBlocks(String path){}
	
	@JSStaticFunction
	public static void setItem(int id,String icon,int iconIndex,String name,int maxStack){}
	
	@JSStaticFunction
	public static void setItemCategory(int id,int category,int extra){}
	
	@JSStaticFunction
	public static void setTerrain(String txt){}
	
	@JSStaticFunction
	public static void showTipMessage(String text){}
	
	@JSStaticFunction
	public static void takeScreenshot(String txt){}
	
}
