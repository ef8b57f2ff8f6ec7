// Stand-in for Minecraft's Resource: one file of a pack.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Resource {
	private final IoSupplier opener;

	@FunctionalInterface
	public interface IoSupplier {
		InputStream get() throws IOException;
	}

	/**
	 * Minecraft's Resource is also given the pack it comes from, but this one keeps only the
	 * opener.
	 */
	public Resource(IoSupplier opener) { this.opener = opener; }
	public BufferedReader openAsReader() throws IOException { return new BufferedReader(new InputStreamReader(opener.get(), StandardCharsets.UTF_8)); }
}
