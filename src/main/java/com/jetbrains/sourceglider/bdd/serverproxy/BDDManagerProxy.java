/*
 * Connects to a BDD server over a socket and forwards manager-level requests as serialized int
 * arrays. Each request is answered by an int that is either the result or the error marker 100,
 * followed by a message object. init opens the connection and hands its streams, the UI provider
 * and this manager (as a lock) to BDDProxy's static fields, so it must run before any request here
 * or on a handle. The synchronized methods here and BDDProxy's synchronized(lock) blocks share one
 * monitor, so only one request/reply exchange is on the socket at a time. Failures are reported
 * through the UI callback and answered with zero, an empty result or nothing.
 */
package com.jetbrains.sourceglider.bdd.serverproxy;

import com.jetbrains.sourceglider.bdd.IBDD;
import com.jetbrains.sourceglider.bdd.IBDDManager;
import com.jetbrains.sourceglider.ui.IConfigs;
import com.jetbrains.sourceglider.ui.Messages;
import com.jetbrains.sourceglider.ui.ThreadCallback;
import com.jetbrains.sourceglider.ui.UIInstancesProvider;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class BDDManagerProxy implements IBDDManager {
    private final UIInstancesProvider uiProvider;
    private ObjectInputStream in;
    private ObjectOutputStream out;
    /**
     * These are separate objects from BDDProxy.zero and BDDProxy.one, but they carry ids 0 and 1,
     * and BDDProxy compares by id, so the two pairs are interchangeable.
     */
    private BDDProxy zero = new BDDProxy(0);
    private BDDProxy one = new BDDProxy(1);

    /**
     * Request buffer and write position for makeSingleTuple(int[]...) and appendArray; they are
     * only touched inside synchronized methods.
     */
    private int[] buffer;
    private int pos;


    public BDDManagerProxy(UIInstancesProvider uiProvider) {
        this.uiProvider = uiProvider;
    }

    @Override
    public void init(IConfigs configs) {
        Socket s = null;
        try {
            uiProvider.getConsole().print(Messages.getString(BDDManagerProxy.class.getName() + "-0"));

            // Missing settings fall back to the loopback address and port 80.
            String host = configs.getValue("bddServerHost", "127.0.0.1");
            int port = configs.getIntValue("bddServerPort", 80);

            // Waits before connecting, 100 ms unless serverInitTimeWait is set.
            Thread.sleep(configs.getIntValue("serverInitTimeWait", 100));

            s = new Socket(host, port);
            // Publishing this object as BDDProxy's lock makes the handles' synchronized(lock)
            // blocks share this manager's monitor with its synchronized methods.
            BDDProxy.lock = this;
            BDDProxy.uiProvider = uiProvider;

            // The output stream must be made before the input stream, because the
            // ObjectInputStream constructor blocks until it reads the peer's stream header.
            // Creating output first sends this side's header so both ends can proceed.
            out = new ObjectOutputStream(s.getOutputStream());
            BDDProxy.out = out;

            in = new ObjectInputStream(s.getInputStream());
            // The filter is installed before any readObject, so every object read from the server,
            // here and in BDDProxy, passes checkServerClass.
            in.setObjectInputFilter(BDDManagerProxy::checkServerClass);
            BDDProxy.in = in;

            // the server answers 100 when an error occurred, followed by its message
            int state = in.readInt();
            // Any other first int counts as a successful start and is not used further.
            if (state == 100) {
                Object msg = in.readObject();
                uiProvider.getUICallback().showError(Messages.getString(BDDManagerProxy.class.getName() + "-error") + msg, true);
            }

            uiProvider.getConsole().println(Messages.getString(BDDManagerProxy.class.getName() + "-2"));
        } catch (Throwable e) {
            // A start that failed closes the connection it opened.
            if (s != null) {
                try { s.close(); } catch (IOException ignored) { }
            }
            // Interrupts during the sleep, a refused connection and a class rejected by the filter
            // all end up here and are shown as one exception dialog.
            uiProvider.getUICallback().showException(e, true);
        }
    }

    @Override
    public int getManagerSerialID() {
        return 0;
    }

    @Override
    public synchronized String[] getInfo() {
        try {
            // Command 17 asks for server info: a status int whose only checked value is 100, then
            // a String array.
            out.writeObject(new int[]{17});

            int state = in.readInt();
            if (state == 100) {
                Object msg = in.readObject();
                uiProvider.getUICallback().showError(Messages.getString(BDDManagerProxy.class.getName() + "-error") + msg, true);
                return new String[0];
            }

            return (String[]) in.readObject();
        } catch (Throwable e) {
            uiProvider.getUICallback().showException(e, true);
        }

        return new String[0];
    }

    @Override
    public synchronized int getMemoryState() {
        try {
            // For command 18 the reply int is itself the memory state, so it is returned directly
            // unless it equals the error marker.
            out.writeObject(new int[]{18});

            int state = in.readInt();
            if (state == 100) {
                Object msg = in.readObject();
                uiProvider.getUICallback().showError(Messages.getString(BDDManagerProxy.class.getName() + "-error") + msg, true);
                return 0;
            }
            return state;

        } catch (Throwable e) {
            uiProvider.getUICallback().showException(e, true);
            return 0;
        }
    }

    @Override
    public synchronized void collectGarbage() {
        try {
            // Command 19; the reply only signals success or error.
            out.writeObject(new int[]{19});

            int state = in.readInt();
            if (state == 100) {
                Object msg = in.readObject();
                uiProvider.getUICallback().showError(Messages.getString(BDDManagerProxy.class.getName() + "-error") + msg, true);
                return;
            }
        } catch (Throwable e) {
            uiProvider.getUICallback().showException(e, true);
        }
    }

    public void setIgnoreGC(boolean ignore) {
    }

    @Override
    public boolean decRefCountOnGC() {
        return false;
    }

    @Override
    public synchronized IBDD getZero() {
        return zero;
    }

    @Override
    public synchronized IBDD getOne() {
        return one;
    }

    @Override
    public synchronized IBDD makeEquals(int firstVar, int secondVar) {
        try {
            // Command 22 with two variable indexes; the reply is the new BDD's server id, wrapped
            // in a new handle.
            out.writeObject(new int[]{22, firstVar, secondVar});
            int id = in.readInt();

            if (id == 100) {
                Object msg = in.readObject();
                uiProvider.getUICallback().showError(Messages.getString(BDDManagerProxy.class.getName() + "-error") + msg, true);
                return zero;
            }

            return new BDDProxy(id);
        } catch (Throwable e) {
            uiProvider.getUICallback().showException(e, true);
        }
        return zero;
    }

    @Override
    public synchronized IBDD makeSingleTuple(int firstVar, int numOfVars, int value) {
        try {
            // Command 23 sends the single range and value; the reply id becomes a new handle.
            out.writeObject(new int[]{23, firstVar, numOfVars, value});
            int id = in.readInt();

            if (id == 100) {
                Object msg = in.readObject();
                uiProvider.getUICallback().showError(Messages.getString(BDDManagerProxy.class.getName() + "-error") + msg, true);
                return zero;
            }

            return new BDDProxy(id);
        } catch (Throwable e) {
            uiProvider.getUICallback().showException(e, true);
        }
        return zero;
    }

    @Override
    public synchronized IBDD makeSingleTuple(int[] firstVars, int[] numOfVars, int[] values) {
        try {
            // command, then each array's length followed by its elements
            buffer = new int[4 + firstVars.length + numOfVars.length + values.length];
            buffer[0] = 24;
            // pos starts after the command; each appendArray advances it by one plus the array's
            // length, ending exactly at buffer.length.
            pos = 1;

            appendArray(firstVars);
            appendArray(numOfVars);
            appendArray(values);

            // A null array throws before anything is sent, and the catch shows the exception.
            out.writeObject(buffer);

            int id = in.readInt();

            if (id == 100) {
                Object msg = in.readObject();
                uiProvider.getUICallback().showError(Messages.getString(BDDManagerProxy.class.getName() + "-error") + msg, true);
                return zero;
            }

            return new BDDProxy(id);

        } catch (Throwable e) {
            uiProvider.getUICallback().showException(e, true);
        }
        return zero;
    }

    @Override
    public IBDD makeLessEqu(int firstVar, int numOfVars, int constrained) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IBDD makeMoreEqu(int firstVar, int numOfVars, int constrained) {
        throw new UnsupportedOperationException();
    }

    /**
     * Stores the BDD on the server under uid: command 25 with the handle's id, then uid as a
     * separate String object. added must be a BDDProxy; any other IBDD fails the cast and is
     * reported through the catch.
     */
    public synchronized void serialize(IBDD added, String uid) {
        try {
            out.writeObject(new int[]{25, ((BDDProxy) added).id});
            out.writeObject(uid);

            int sign = in.readInt();
            if (sign == 100) {
                Object msg = in.readObject();
                uiProvider.getUICallback().showError(Messages.getString(BDDManagerProxy.class.getName() + "-error") + msg, true);
                return;
            }

        } catch (Throwable e) {
            uiProvider.getUICallback().showException(e, true);
        }

    }

    /**
     * Command 26 is followed by uid. The server answers the id of the BDD stored under that uid,
     * or the error marker, in which case zero is returned.
     */
    public synchronized IBDD deserialize(String uid) {
        try {
            out.writeObject(new int[]{26});
            out.writeObject(uid);
            int id = in.readInt();

            if (id == 100) {
                Object msg = in.readObject();
                uiProvider.getUICallback().showError(Messages.getString(BDDManagerProxy.class.getName() + "-error") + msg, true);
                return zero;
            }

            return new BDDProxy(id);
        } catch (Throwable e) {
            uiProvider.getUICallback().showException(e, true);
        }
        return zero;
    }

    /**
     * Writes the array's length at pos, then its elements, leaving pos just after them; the caller
     * must size buffer to fit.
     */
    private void appendArray(int[] array) {
        buffer[pos++] = array.length;
        System.arraycopy(array, 0, buffer, pos, array.length);
        pos += array.length;
    }

    // the server sends only strings, string arrays and int arrays
    private static ObjectInputFilter.Status checkServerClass(ObjectInputFilter.FilterInfo info) {
        // serialClass is null for checks that involve no class, such as depth or reference limits,
        // and those are left undecided.
        Class<?> c = info.serialClass();
        if (c == null) {
            return ObjectInputFilter.Status.UNDECIDED;
        }
        // Strips array dimensions, so int[][] reduces to int and String[] to String.
        while (c.isArray()) {
            c = c.getComponentType();
        }
        // A rejected class makes readObject throw, which the callers' catch blocks show as an
        // exception.
        return c.isPrimitive() || c == String.class
                ? ObjectInputFilter.Status.ALLOWED
                : ObjectInputFilter.Status.REJECTED;
    }

    @Override
    public void startInit() {
    }

    @Override
    public void serialize(ObjectOutputStream stream, IBDD[] results, ThreadCallback callback, double progress, String description) throws IOException {

    }

    @Override
    public IBDD[] deserialize(ObjectInputStream stream, ThreadCallback callback, double progress, String description) throws IOException, ClassNotFoundException {
        return null;
    }
}
