// Stand-in for an option of the intro-hint library (not served here); see b.a.a.i.a_2.
package b.a.a.f;

public enum c_2 {
    CENTER
}
