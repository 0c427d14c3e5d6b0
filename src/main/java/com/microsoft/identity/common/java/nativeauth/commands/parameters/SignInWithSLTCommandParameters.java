package com.microsoft.identity.common.java.nativeauth.commands.parameters;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.SuperBuilder;

/**
 * SignInWithSLTCommandParameters
 *
 * <p>Class containing the parameters required to perform a sign-in with SLT.
 */
@SuperBuilder(toBuilder = true)
@Getter
@EqualsAndHashCode(callSuper = true)
public class SignInWithSLTCommandParameters extends BaseSignInTokenCommandParameters {
    private static final String TAG = SignInWithSLTCommandParameters.class.getSimpleName();

    /**
     * The SLT for sign-in.
     */
    @NonNull
    public final String signInSLT;

    /**
     * The account username.
     */
    @NonNull
    public final String username;
}
