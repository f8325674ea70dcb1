package Main;

/**
 * 空占位类
 */
public final class EmptyHolder {
}
