/*
 * Records, per thread, which player's Graceful Death damage is being dealt. open stores the owner
 * and close clears it, so a try-with-resources block bounds the span in which isActive and
 * isActiveFor report true.
 */
package belravik.special;

import net.minecraft.server.level.ServerPlayer;

public final class GracefulDeathDamageContext implements AutoCloseable {
	/**
	 * One slot per thread; a second open replaces the owner, and any close clears the slot
	 * entirely.
	 */
	private static final ThreadLocal<ServerPlayer> OWNER = new ThreadLocal<>();

	private GracefulDeathDamageContext(ServerPlayer owner) {
		OWNER.set(owner);
	}

	public static GracefulDeathDamageContext open(ServerPlayer owner) {
		return new GracefulDeathDamageContext(owner);
	}

	public static boolean isActive() {
		return OWNER.get() != null;
	}

	public static boolean isActiveFor(ServerPlayer owner) {
		return OWNER.get() == owner;
	}

	@Override
	public void close() {
		OWNER.remove();
	}
}
