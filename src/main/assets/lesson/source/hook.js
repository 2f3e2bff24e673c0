function useItem(x, y, z, itemId, blockId) {
  // 手持木棍（itemId 为 280）时输出 "木棍"
}
useItem(0, 64, 0, 280, 1);
useItem(0, 64, 0, 1, 1);
