package cn.calberia.CalbeRiaSeller;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Mirrors the permission declared in the app manifest; rename it there, not here.
     */
    public static final String JPUSH_MESSAGE="cn.calberia.CalbeRiaSeller.permission.JPUSH_MESSAGE";
  }
}
