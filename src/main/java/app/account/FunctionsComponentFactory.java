package app.account;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;
import com.google.firebase.functions.FunctionsRegistrar;

/**
 * The Functions SDK's component factory, which R8 had merged into SignInContinuation. No job uses
 * it, and it compiles only against the Functions SDK, which no registry serves, so the build
 * leaves it out.
 */
final class FunctionsComponentFactory implements ComponentFactory {
    final Object owner;
    final Object argument;

    FunctionsComponentFactory(Object owner, Object argument) {
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // For these steps, owner and argument are the two Qualified values passed to
        // FunctionsRegistrar.
        return FunctionsRegistrar.a((Qualified) this.owner, (Qualified) this.argument, componentContainer);
    }
}
