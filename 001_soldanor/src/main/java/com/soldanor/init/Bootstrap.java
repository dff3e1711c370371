package com.soldanor.init;

/** The program's start: reads the configuration and sets the server going. */
public class Bootstrap {
    private static volatile Bootstrap instance;

    public static Bootstrap getInstance() {
        return instance;
    }

    public static void main(String[] args) throws Exception {
        instance = new Bootstrap();
    }
}
