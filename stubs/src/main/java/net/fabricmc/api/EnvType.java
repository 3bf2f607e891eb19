// Stand-in for the Fabric loader: the sides.
package net.fabricmc.api;

public enum EnvType { CLIENT, SERVER }
