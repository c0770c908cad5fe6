package cn.nr19.mbrowser.frame.function.read.nread.hz;

public class NReadPageRowItem {
}
