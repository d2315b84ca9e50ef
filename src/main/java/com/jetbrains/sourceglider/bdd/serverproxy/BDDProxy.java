/*
 * Represents the results of server-side BDD operations as lightweight handles, turning each
 * operation into one request/reply exchange on the shared socket. Every exchange runs inside
 * synchronized(lock), which is the manager's own monitor, so requests from handles and from the
 * manager never interleave; the static buffer and pos are used only under that lock. Operations
 * with a constant operand are answered locally where the result follows from the constant, with no
 * request. A reply is an int that is either the result or the error marker 100 followed by a
 * message. On error or exception the UI is told and zero, false, 0 or an empty array comes back.
 */
package com.jetbrains.sourceglider.bdd.serverproxy;

import com.jetbrains.sourceglider.bdd.IBDD;
import com.jetbrains.sourceglider.ui.Messages;
import com.jetbrains.sourceglider.ui.ThreadCallback;
import com.jetbrains.sourceglider.ui.UIInstancesProvider;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Handle for one server-side BDD that holds only its id. Ids 0 and 1 are the constants. All I/O
 * goes through the static streams and lock, which BDDManagerProxy.init assigns along with
 * uiProvider. Every request is an int array whose first element is the command code.
 */
public class BDDProxy implements IBDD {
    /**
     * Number of released ids gathered before one batch is sent to the server.
     */
    private static final int ARMED_CAPACITY = 1000;
    static UIInstancesProvider uiProvider;

    /**
     * Server-side id; package-private so BDDManagerProxy can read it when sending a handle.
     */
    int id;
    static BDDProxy zero = new BDDProxy(0);
    static BDDProxy one = new BDDProxy(1);

    static ObjectOutputStream out;
    static ObjectInputStream in;

    /**
     * Pending ids of released handles; decRefCountPos is the next free slot and stays between 0
     * and ARMED_CAPACITY - 1 between calls.
     */
    static int[] decRefCountArmed = new int[ARMED_CAPACITY];
    static int decRefCountPos;

    static Object lock;
    /**
     * Shared request buffer and write position for the array-based commands; they are valid only
     * while lock is held.
     */
    static int[] buffer;
    static int pos;

    BDDProxy(int id) {
        this.id = id;
    }

    @Override
    public void incRefCount() {
        // Ids 0 and 1 return at once, so no request is sent for the constants.
        if (id <= 1) {
            return;
        }

        synchronized (lock) {
            try {
                // Command 9 with the id; the reply carries only success or error.
                out.writeObject(new int[]{9, id});

                // the server answers 100 when an error occurred, followed by its message
                int state = in.readInt();
                if (state == 100) {
                    Object msg = in.readObject();
                    uiProvider.getUICallback().showError(Messages.getString(BDDProxy.class.getName() + "-error") + msg, true);
                    return;
                }
            } catch (Throwable e) {
                uiProvider.getUICallback().showException(e, true);
            }
        }

    }

    @Override
    public void decRefCount() {
        if (id <= 1) {
            return;
        }

        // ids are collected and sent to the server in batches; the shared batch is touched only
        // inside synchronized(lock)
        synchronized (lock) {
            // Example: with capacity 1000, the call that fills slot 999 brings decRefCountPos to
            // 1000 and triggers the send; the 999 calls before it only record ids.
            decRefCountArmed[decRefCountPos++] = id;
            if (decRefCountPos >= decRefCountArmed.length) {
                try {
                    // Command 10 is followed by the whole array as a second object, so the server
                    // receives all 1000 slots.
                    out.writeObject(new int[]{10});
                    out.writeObject(decRefCountArmed);
                    // The position is reset right after sending and before the reply is read, so
                    // an error reply still starts a new batch.
                    decRefCountPos = 0;

                    int sign = in.readInt();
                    if (sign == 100) {
                        Object msg = in.readObject();
                        uiProvider.getUICallback().showError(Messages.getString(BDDProxy.class.getName() + "-error") + msg, true);
                        return;
                    }
                } catch (Throwable e) {
                    uiProvider.getUICallback().showException(e, true);
                }

            }
        }
    }

    public int getSerialID() {
        return this.id;
    }


    @Override
    public boolean isZero() {
        // Compares ids rather than references, so any handle with id 0, including the manager's
        // own zero, counts as zero.
        return this.id == zero.id;
    }

    @Override
    public boolean isOne() {
        return this.id == one.id;
    }

    @Override
    public IBDD complement() {
        // Complements of the constants just swap them, without a request.
        if (this.id == zero.id) return one;
        if (this.id == one.id) return zero;

        synchronized (lock) {
            try {
                out.writeObject(new int[]{1, id});
                // The local id holds the reply and shadows the field for the rest of the block.
                int id = in.readInt();

                if (id == 100) {
                    Object msg = in.readObject();
                    uiProvider.getUICallback().showError(Messages.getString(BDDProxy.class.getName() + "-error") + msg, true);
                    return zero;
                }

                return new BDDProxy(id);
            } catch (Throwable e) {
                uiProvider.getUICallback().showException(e, true);
            }
            return zero;
        }
    }

    @Override
    public IBDD unite(IBDD another, ThreadCallback status) {
        // One absorbs a union and zero is its identity, so these cases return an existing handle
        // without a request. another must be a BDDProxy for the casts to succeed.
        if (this.id == one.id || ((BDDProxy) another).id == one.id) return one;

        if (this.id == zero.id) return another;
        if (((BDDProxy) another).id == zero.id) return this;

        synchronized (lock) {
            try {
                out.writeObject(new int[]{4, this.id, ((BDDProxy) another).id});
                int id = in.readInt();

                if (id == 100) {
                    Object msg = in.readObject();
                    uiProvider.getUICallback().showError(Messages.getString(BDDProxy.class.getName() + "-error") + msg, true);
                    return zero;
                }

                return new BDDProxy(id);
            } catch (Throwable e) {
                uiProvider.getUICallback().showException(e, true);
            }
            return zero;
        }
    }

    @Override
    public IBDD intersect(IBDD another, ThreadCallback status) {
        // Zero absorbs an intersection and one is its identity; as in unite, these cases need no
        // request.
        if (this.id == zero.id || ((BDDProxy) another).id == zero.id) return zero;

        if (this.id == one.id) return another;
        if (((BDDProxy) another).id == one.id) return this;

        synchronized (lock) {
            try {
                out.writeObject(new int[]{5, this.id, ((BDDProxy) another).id});
                int id = in.readInt();

                if (id == 100) {
                    Object msg = in.readObject();
                    uiProvider.getUICallback().showError(Messages.getString(BDDProxy.class.getName() + "-error") + msg, true);
                    return zero;
                }

                return new BDDProxy(id);
            } catch (Throwable e) {
                uiProvider.getUICallback().showException(e, true);
            }
            return zero;
        }
    }


    @Override
    public IBDD exists(int variable, ThreadCallback status) {
        synchronized (lock) {
            try {
                // Command 8 with a single variable. Unlike unite and intersect, there is no
                // shortcut for constants, so a constant handle still goes to the server.
                out.writeObject(new int[]{8, id, variable});
                int id = in.readInt();

                if (id == 100) {
                    Object msg = in.readObject();
                    uiProvider.getUICallback().showError(Messages.getString(BDDProxy.class.getName() + "-error") + msg, true);
                    return zero;
                }

                return new BDDProxy(id);
            } catch (Throwable e) {
                uiProvider.getUICallback().showException(e, true);
            }

            return zero;
        }
    }

    @Override
    public IBDD exists(int firstVar, int numOfVars, ThreadCallback status) {
        synchronized (lock) {
            try {
                // Command 3 sends the range of numOfVars variables starting at firstVar.
                out.writeObject(new int[]{3, id, firstVar, numOfVars});
                int id = in.readInt();

                if (id == 100) {
                    Object msg = in.readObject();
                    uiProvider.getUICallback().showError(Messages.getString(BDDProxy.class.getName() + "-error") + msg, true);
                    return zero;
                }

                return new BDDProxy(id);
            } catch (Throwable e) {
                uiProvider.getUICallback().showException(e, true);
            }
            return zero;
        }
    }

    @Override
    public boolean testVars(int firstVar, int numOfVars) {
        synchronized (lock) {
            try {
                out.writeObject(new int[]{11, id, firstVar, numOfVars});
                // Any nonzero answer other than the error marker means true.
                int answer = in.readInt();

                if (answer == 100) {
                    Object msg = in.readObject();
                    uiProvider.getUICallback().showError(Messages.getString(BDDProxy.class.getName() + "-error") + msg, true);
                    return false;
                }

                return answer != 0;
            } catch (Throwable e) {
                uiProvider.getUICallback().showException(e, true);
            }
            return false;
        }
    }

    @Override
    public IBDD rename(int firstVar, int numOfVars, int shift, ThreadCallback status) {
        synchronized (lock) {
            try {
                // Command 2 sends the variable range and the shift; the reply is the id of the
                // result.
                out.writeObject(new int[]{2, id, firstVar, numOfVars, shift});
                int id = in.readInt();

                if (id == 100) {
                    Object msg = in.readObject();
                    uiProvider.getUICallback().showError(Messages.getString(BDDProxy.class.getName() + "-error") + msg, true);
                    return zero;
                }

                return new BDDProxy(id);
            } catch (Throwable e) {
                uiProvider.getUICallback().showException(e, true);
            }
            return zero;
        }
    }

    @Override
    public IBDD relprod(IBDD another, int firstVar, int numOfVars, ThreadCallback status) {
        synchronized (lock) {
            try {
                // Command 7 sends both ids and the variable range; another must be a BDDProxy.
                out.writeObject(new int[]{7, id, ((BDDProxy) another).id, firstVar, numOfVars});
                int id = in.readInt();

                if (id == 100) {
                    Object msg = in.readObject();
                    uiProvider.getUICallback().showError(Messages.getString(BDDProxy.class.getName() + "-error") + msg, true);
                    return zero;
                }

                return new BDDProxy(id);
            } catch (Throwable e) {
                uiProvider.getUICallback().showException(e, true);
            }
            return zero;
        }
    }

    @Override
    public boolean superset(IBDD another) {
        synchronized (lock) {
            try {
                // Command 6; the reply int is read as a boolean, nonzero meaning true.
                out.writeObject(new int[]{6, id, ((BDDProxy) another).id});
                int answer = in.readInt();

                if (answer == 100) {
                    Object msg = in.readObject();
                    uiProvider.getUICallback().showError(Messages.getString(BDDProxy.class.getName() + "-error") + msg, true);
                    return false;
                }

                return answer != 0;
            } catch (Throwable e) {
                uiProvider.getUICallback().showException(e, true);
            }
            return false;
        }
    }


    @Override
    public boolean equals(IBDD another) {
        // Equality is by id alone and makes no request; another must be a BDDProxy.
        return this.id == ((BDDProxy) another).id;
    }

    @Override
    public int[][] getNTuples(int[] firstVars, int[] numOfVars, int[] numOfValues, int limit) {
        synchronized (lock) {
            try {
                // command, id, limit, then each array's length followed by its elements
                buffer = new int[6 + firstVars.length + numOfVars.length + numOfValues.length];
                buffer[0] = 12;
                buffer[1] = id;
                buffer[2] = limit;
                pos = 3;

                appendArray(firstVars);
                appendArray(numOfVars);
                appendArray(numOfValues);

                out.writeObject(buffer);

                // A success status is followed by an int[][] of tuples, which the manager's stream
                // filter allows.
                if (in.readInt() == 100) {
                    Object msg = in.readObject();
                    uiProvider.getUICallback().showError(Messages.getString(BDDProxy.class.getName() + "-error") + msg, true);
                    return new int[0][];
                }

                return (int[][]) in.readObject();
            } catch (Throwable e) {
                uiProvider.getUICallback().showException(e, true);
            }
            return new int[0][];
        }
    }

    @Override
    public int getNumOfTuples(int[] firstVars, int[] numOfVars, int[] numOfValues) {
        synchronized (lock) {
            try {
                // command, id, then each array's length followed by its elements
                buffer = new int[5 + firstVars.length + numOfVars.length + numOfValues.length];
                buffer[0] = 13;
                buffer[1] = id;
                pos = 2;

                appendArray(firstVars);
                appendArray(numOfVars);
                appendArray(numOfValues);

                out.writeObject(buffer);

                // On success the reply int is the count itself.
                int count = in.readInt();

                if (count == 100) {
                    Object msg = in.readObject();
                    uiProvider.getUICallback().showError(Messages.getString(BDDProxy.class.getName() + "-error") + msg, true);
                    return 0;
                }

                return count;
            } catch (Throwable e) {
                uiProvider.getUICallback().showException(e, true);
            }
            return 0;
        }
    }

    /**
     * Sends newData's rows for this BDD: an int array with command 16, the id and the two framed
     * arrays, then newData as its own object. The reply is the id of the result.
     */
    public IBDD addTuple(int[] firstVars, int[] numOfVars, int[][] newData) {
        synchronized (lock) {
            try {
                // 5 plus the lengths is one slot more than the header, the two lengths and the
                // elements fill, so the last element is sent as 0.
                int size = 5 + firstVars.length + numOfVars.length;
                buffer = new int[size];
                buffer[0] = 16;
                buffer[1] = id;
                pos = 2;
                appendArray(firstVars);
                appendArray(numOfVars);

                out.writeObject(buffer);
                out.writeObject(newData);
                // The flush makes both objects reach the server before this side blocks on the
                // reply.
                out.flush();

                int id = in.readInt();

                if (id == 100) {
                    Object msg = in.readObject();
                    uiProvider.getUICallback().showError(Messages.getString(BDDProxy.class.getName() + "-error") + msg, true);
                    return zero;
                }

                return new BDDProxy(id);
            } catch (Throwable e) {
                uiProvider.getUICallback().showException(e, true);
            }
            return zero;
        }
    }

    @Override
    public IBDD addTuple(int[] firstVars, int[] numOfVars, int[] values) {
        return null;
    }

    @Override
    public long getNumOfNodes() {
        // Every call throws with a localized message, so no node count can be read from a proxy
        // handle.
        throw new RuntimeException(Messages.getString(BDDProxy.class.getName() + "-1"));
    }

    /**
     * Same framing as BDDManagerProxy.appendArray, but on the static buffer; callers must hold
     * lock.
     */
    private void appendArray(int[] array) {
        buffer[pos++] = array.length;
        System.arraycopy(array, 0, buffer, pos, array.length);
        pos += array.length;
    }
}
