// Stand-in for the CC component bus (com.billy.cc), which no registry serves: a component that
// answers the actions called under its name.
package com.billy.cc.core.component;

public interface IComponent {
    String getName();

    /** Returns true when the result is sent later through CC.sendCCResult. */
    boolean onCall(CC cc);
}
