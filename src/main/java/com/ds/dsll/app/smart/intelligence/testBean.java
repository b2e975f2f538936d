/*
 * Plain mutable bean for one device command: device id, sequence number, command type and a nested
 * CommandParams, each with a getter and setter. It holds no logic beyond field access, and unset
 * fields stay null or 0.
 */
package com.ds.dsll.app.smart.intelligence;

public class testBean {

    public CommandParams commandParams;
    public String deviceId;
    public int seqNo;
    public String commandType;

    public CommandParams getCommandParams() {
        return commandParams;
    }

    public void setCommandParams(CommandParams commandParams) {
        this.commandParams = commandParams;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public String getCommandType() {
        return commandType;
    }

    public void setCommandType(String commandType) {
        this.commandType = commandType;
    }

    /**
     * Nested holder for the command parameters, a mode string plus speed and tempturate integers.
     * Like the outer class it has only accessors, and the ints stay 0 until set.
     */
    public static class CommandParams {

        public String mode;
        public int speed;
        public int tempturate;

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public int getSpeed() {
            return speed;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public int getTempturate() {
            return tempturate;
        }

        public void setTempturate(int tempturate) {
            this.tempturate = tempturate;
        }
    }
}
