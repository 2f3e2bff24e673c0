/*
 * Runs before every script, with the running activity as java_a (removed from the scope after).
 * Sets up what ModPE scripts expect of the game.
 */
(function (global, activity) {
	// Rhino makes android a top-level package only on Dalvik.
	if (typeof global.android == "undefined")
		global.android = Packages.android;
	// A Java package ignores property puts, so an object whose prototype is the package holds the
	// one member the game adds; every other name still resolves in the package.
	function shadow(pkg, name, value) {
		var o = Object.create(pkg);
		Object.defineProperty(o, name, { value: value, enumerable: true });
		return o;
	}
	var MainActivity = { currentMainActivity: new java.lang.ref.WeakReference(activity) };
	global.com = shadow(Packages.com, "mojang",
		shadow(Packages.com.mojang, "minecraftpe",
			shadow(Packages.com.mojang.minecraftpe, "MainActivity", MainActivity)));
})(this, java_a);
