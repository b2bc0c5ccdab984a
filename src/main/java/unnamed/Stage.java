package unnamed;

/** Stage is the name Actor and ShopScreen use for BattleTables; frameTable is its jobTable. */
public interface Stage extends BattleTables {
    short[][] frameTable = jobTable;
}
