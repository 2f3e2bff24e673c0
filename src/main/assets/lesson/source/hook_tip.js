function useItem(x, y, z, itemId, blockId) {
  if (itemId == 280) {
    print("木棍");
  }
}
useItem(0, 64, 0, 280, 1);
useItem(0, 64, 0, 1, 1);
