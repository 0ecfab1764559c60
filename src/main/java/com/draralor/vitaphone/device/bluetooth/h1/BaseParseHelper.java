/*
 * Gives each packet parser a fixed entry point and a single output path. parseData hands a body to
 * the subclass's parse, and the dispatch overloads pass each result straight to BtMessageHandler's
 * send with the same arguments. setDispatcher changes the target of those messages, so a parser
 * can be pointed at another connection after it is built.
 */
package com.draralor.vitaphone.device.bluetooth.h1;

import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;

/**
 * Base of the packet parsers: parse decodes one packet body and dispatch posts the results as
 * messages on the BluetoothConnection handler (through BtMessageHandler).
 */
public abstract class BaseParseHelper extends BtMessageHandler {

    public BaseParseHelper(BluetoothConnection connection) {
        super(connection);
    }

    public abstract void parse(byte[] data);

    public void parseData(byte[] data) {
        parse(data);
    }

    public void setDispatcher(BluetoothConnection dispatcher) {
        setTarget(dispatcher);
    }

    protected void dispatch(int what) {
        send(what);
    }

    protected void dispatch(int what, int arg1) {
        send(what, arg1);
    }

    protected void dispatch(int what, int arg1, int arg2) {
        send(what, arg1, arg2);
    }

    protected void dispatch(int what, Object obj) {
        send(what, obj);
    }

    protected void dispatch(int what, Object obj, int arg1, int arg2) {
        send(what, obj, arg1, arg2);
    }
}
