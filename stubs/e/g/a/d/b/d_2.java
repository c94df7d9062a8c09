package e.g.a.d.b;

import com.lanratix.ss.lite.R;

/**
 * Stand-in for Play services' resource styleables (outside code, renamed; sign-in is a plain stand-in here): the
 * sign-in button's attributes, buttonSize (index 0) and colorScheme (index 1), declared in res/values/attrs.xml.
 */
public final class d_2 {

    public static final int[] SignInButton = R.styleable.SignInButton;
}
