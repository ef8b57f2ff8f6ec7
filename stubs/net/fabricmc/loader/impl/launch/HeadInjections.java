// Stand-in for the calls that Mixin weaves into the head of a target method: the host registers each
// @Inject(at = @At("HEAD")) method here, and the stand-in game calls them before its own code.
package net.fabricmc.loader.impl.launch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class HeadInjections {
	private static final Map<String, List<Injector>> INJECTORS = new HashMap<>();

	public interface Injector {
		void inject(Object[] args, CallbackInfo callback) throws ReflectiveOperationException;
	}

	public static void register(String targetClass, String method, Injector injector) { INJECTORS.computeIfAbsent(targetClass + "#" + method, key -> new ArrayList<>()).add(injector); }
	public static CallbackInfo call(Class<?> target, String method, Object... args) { return run(new CallbackInfo(method, true), target, method, args); }
	public static <R> CallbackInfoReturnable<R> callReturnable(Class<?> target, String method, Object... args) { return run(new CallbackInfoReturnable<>(method, true), target, method, args); }

	private static <C extends CallbackInfo> C run(C callback, Class<?> target, String method, Object[] args) {
		for (Injector injector : INJECTORS.getOrDefault(target.getName() + "#" + method, List.of())) {
			try {
				injector.inject(args, callback);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Injector failed in " + target.getName() + "#" + method, e);
			}
			if (callback.isCancelled()) {
				break;
			}
		}
		return callback;
	}
}
