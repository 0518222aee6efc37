/*
 * Stand-in for NetBeans' MIDP component Executable, which no registry serves.
 * Written from how GratisSMS uses it: the work a SimpleCancellableTask runs.
 */
package org.netbeans.microedition.util;

public interface Executable {

    void execute() throws Exception;
}
