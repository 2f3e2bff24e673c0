/*
 * Runs before a package's script, with the opened package (a ZipFile) as java_mp (removed from the
 * scope after). The package's script reads its own files through ModPE's texture pack functions.
 */
(function (pkg) {
	// The entry at path as an InputStream, or null when the package has none.
	ModPE.openInputStreamFromTexturePack = function (path) {
		var entry = pkg.getEntry(path);
		return entry == null ? null : pkg.getInputStream(entry);
	};
	// The entry at path as a byte[], or null when the package has none.
	ModPE.getBytesFromTexturePack = function (path) {
		var input = ModPE.openInputStreamFromTexturePack(path);
		if (input == null)
			return null;
		var out = new java.io.ByteArrayOutputStream();
		var buf = java.lang.reflect.Array.newInstance(java.lang.Byte.TYPE, 4096);
		var read;
		while ((read = input.read(buf)) != -1)
			out.write(buf, 0, read);
		input.close();
		return out.toByteArray();
	};
})(java_mp);
