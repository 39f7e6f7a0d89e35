/*
 * Holds the request and response shapes exchanged as JSON with the server, as inner classes of one
 * lazily created Models instance, together with factory methods that fill in outgoing requests.
 * Incoming text goes through jsonToObject, which has Gson fill an object and then calls its
 * deserialized hook. Only the root object gets that call, so each container model forwards it to
 * its nested models. The hooks derive extra state: integer hundredths from float prices, merged
 * product names, sorted arrays, lookup maps and day groups of delivery hours. The model classes
 * are non-static inner classes, so each needs an enclosing Models instance, which the newX methods
 * on the shared instance supply.
 */
package com.ixnovik.mealbox.Domain.Connection;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.ixnovik.mealbox.Domain.Model.WebImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class Models {
    /**
     * The single instance returned by Shared; it stays null until the first call.
     */
    private static Models shared;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Models Shared()
    {
        if (shared == null)
            shared = new Models();
        return shared;
    }

    /**
     * Root of the models that jsonToObject handles. Its deserialized hook does nothing here;
     * subclasses override it to derive fields once Gson has filled the public ones.
     */
    public class BaseModel
    {
        BaseModel()
        {

        }

        /**
         * jsonToObject calls this only on the parsed root object, so overrides must call it on
         * their nested models themselves. Most overrides begin with super.deserialized() to keep
         * the chain intact.
         */
        protected void deserialized()
        {

        }
    }

    public class IDFull extends BaseModel {
        public int ID;

        public IDFull()
        {

        }
        public IDFull(int ID)
        {
            this.ID = ID;
        }
    }
    public IDFull newIDFull(int ID)
    {
        return new IDFull(ID);
    }

    public class PasswordChangeInfo extends BaseModel
    {
        public String epassword;
        public String password;

        /**
         * Only password is set here; epassword stays null unless the caller assigns it.
         */
        public PasswordChangeInfo(String pass)
        {
            password = pass;
        }
    }

    public PasswordChangeInfo newPasswordChangeInfo(String pass)
    {
        return new PasswordChangeInfo(pass);
    }

    public class ImageList extends BaseModel
    {
        public String[] images;
        public int Status;
    }


    /**
     * This class does not extend BaseModel, so jsonToObject never runs a deserialized hook on it.
     */
    public class AddressIdInfo
    {
        public int AddressId;
    }
    public AddressIdInfo newAddressIdInfo(int id)
    {
        AddressIdInfo ai = new AddressIdInfo();
        ai.AddressId = id;
        return ai;
    }

    public class OrderCancelInfo extends BaseModel
    {
        public int orderId;
    }

    public OrderCancelInfo newOrderCancelInfo()
    {
        return new OrderCancelInfo();
    }


    public class LocationModel extends BaseModel
    {
        public double lng;
        public double lat;
    }

    public LocationModel newLocationModel(double longitude, double latitude)
    {
        LocationModel lm = new LocationModel();
        lm.lng = longitude;
        lm.lat = latitude;
        return lm;
    }

    public class UpdateCustomerInfo extends BaseModel
    {
        public int status;
        public CustomerInfo details;
    }

    /**
     * The details object is created up front, so callers can fill in customer fields without a
     * null check.
     */
    public UpdateCustomerInfo newUpdateCustomerInfo()
    {
        UpdateCustomerInfo i = new UpdateCustomerInfo();
        i.details = new CustomerInfo();
        return i;
    }

    public class NameFull extends BaseModel
    {
        public String Name;
    }

    public NameFull newNameFull(String Name)
    {
        NameFull nf = new NameFull();
        nf.Name = Name;
        return nf;
    }

    public class SearchData extends BaseModel{
        public CategoryModel category;
        public String Keyword;
        public int type;
        public int FromIndex;
        public int ToIndex;
        public String methodName;
    }

    public SearchData newSearchData()
    {
        return new SearchData();
    }

    /**
     * Every subclass carries these dimensions in its JSON; they default to 250 wide and 175 high
     * unless a caller changes them.
     */
    public class ImageSizeBaseModel extends BaseModel
    {
        public int ImageWidth = 250;
        public int ImageHeight = 175;
    }

    public class PreviousOrderDetailRequest extends ImageSizeBaseModel
    {
        public int OrderId;
        public int ID;
    }

    /**
     * The same order number goes into both OrderId and ID.
     */
    public PreviousOrderDetailRequest newPreviousOrderDetailRequest(int orderId)
    {
        PreviousOrderDetailRequest req = new PreviousOrderDetailRequest();
        req.OrderId = orderId;
        req.ID = orderId;
        return req;
    }

    public class FaceBookLoginArgs extends BaseModel {
        public String email;
        public String fbToken;
    }

    public FaceBookLoginArgs newFaceBookLoginArgs(String fbtoken)
    {
        FaceBookLoginArgs fbla = new FaceBookLoginArgs();
        fbla.fbToken = fbtoken;
        return fbla;
    }

    public class MailInfo extends BaseModel {
        public String email;
    }

    public MailInfo newMailInfo(String email)
    {
        MailInfo mf = new MailInfo();
        mf.email = email;
        return mf;
    }

    /**
     * One basket line: a product, its quantity and any chosen menu parts, with the derived display
     * name and menu map filled in by deserialized.
     */
    public class ProductInfoWithCount extends BaseModel
    {



        public ProductInfo pinfo;
        public int totalPrice;
        public int count;
        public String fullName;
        public int totaldiscount;
        /**
         * This lower-case field is the one the JSON fills; deserialized copies it into totalPrice.
         */
        public int totalprice;
        /**
         * Maps CartMenuOption to the chosen ProductId as text; deserialized builds it from
         * IncomingMenuItems.
         */
        public Map<Integer,String> menuItems;
        public String promoCode;
        public IncomingMenuItem[] IncomingMenuItems;

        /**
         * Stock count read from the line itself; it is used only when pinfo reports zero stock.
         */
        private int UnitStock;



        /**
         * pinfo must be non-null, because its hook is called before any check.
         */
        protected void deserialized()
        {
            super.deserialized();
            this.pinfo.deserialized();
            this.totalPrice = this.totalprice;
            int i = 0;
            if (IncomingMenuItems != null)
            {
                // Each menu item runs its own hook first, so a missing ProductId is taken from ID
                // before the loops below read it.
                for (i =0;i < IncomingMenuItems.length;i++)
                {
                    IncomingMenuItems[i].deserialized();


                }

                // Sorts the menu items by CartMenuOption ascending. This makes fullName list the
                // parts in option order and lets BasketReceiveModel compare lines item by item.
                Arrays.sort(IncomingMenuItems, new Comparator<IncomingMenuItem>() {
                    @Override
                    public int compare(IncomingMenuItem lhs, IncomingMenuItem rhs) {
                        return lhs.CartMenuOption - rhs.CartMenuOption;
                    }
                });
            }

            // Example: product "Burger" with menu items "Fries" and "Cola" yields "Burger
            // (Fries,Cola)"; with no menu items the name stays "Burger".
            ProductNameBuilder pnb = new ProductNameBuilder(this.pinfo.Name);

            if (IncomingMenuItems != null && IncomingMenuItems.length > 0) {
                // Any line that carries menu items is flagged as a menu, which makes
                // pinfo.shouldShowDetail return false.
                this.pinfo.ProductIsMenu = 1;

                menuItems = new HashMap<>();
                for (i = 0; i < IncomingMenuItems.length; i++) {
                    IncomingMenuItem imi = IncomingMenuItems[i];
                    // A repeated CartMenuOption overwrites the earlier map entry, although both
                    // names still go into fullName.
                    menuItems.put(imi.CartMenuOption, "" + imi.ProductId);
                    pnb.addField(imi.Name);
                }
            }

            this.fullName = pnb.getName();

            // The line's own stock value fills in only when the product reports 0; a non-zero
            // product stock is kept.
            if (pinfo.UnitStock == 0)
                pinfo.UnitStock = this.UnitStock;

        }
    }

    /**
     * Builds text of the form "name (a,b,c)": the first field opens the bracket, and each later
     * field is preceded by a comma.
     */
    private class ProductNameBuilder
    {
        private StringBuilder fullName;
        private boolean hasField;
        ProductNameBuilder(String name) {
            fullName = new StringBuilder();
            fullName.append(name);
            hasField = false;
        }


        void addField(String field)
        {
            if (!hasField) {
                fullName.append(" (");
                hasField = true;
            }
            else
                fullName.append(",");
            fullName.append(field);
        }


        /**
         * Appends the closing bracket to the builder itself. Call it once per builder: after
         * fields have been added, a second call adds another ")".
         */
        String getName()
        {
            if (hasField)
                fullName.append(")");
            return fullName.toString();
        }
    }

    public class IncomingMenuItem extends BaseModel
    {
        public String Name;
        public int ID;
        public int ProductId;
        public int CartMenuOption;

        @Override
        protected void deserialized() {
            super.deserialized();
            // A zero ProductId falls back to ID, so the product number is found under either field
            // name.
            if (ProductId == 0)
                ProductId = ID;
        }
    }

    /**
     * Sets totalprice, count and totaldiscount to zero. menuItems, fullName and IncomingMenuItems
     * stay null because deserialized is not run here.
     */
    public ProductInfoWithCount newProductInfoWithCount(ProductInfo inf)
    {
        ProductInfoWithCount piwc = new ProductInfoWithCount();

        piwc.totalprice = 0;
        piwc.pinfo = inf;
        piwc.count = 0;
        piwc.totaldiscount = 0;

        return piwc;
    }

    public class BalanceInfo extends BaseModel
    {
        public float balance;
        /**
         * Converts the float balance to whole hundredths. The added 0.1 absorbs float error before
         * the cast truncates: 12.34f times 100 gives about 1233.9999, plus 0.1 gives 1234.0999,
         * which becomes 1234.
         */
        public int balanceInKurus()
        {
            return (int)(balance * 100 + 0.1f);
        }
        public boolean showPayButton(int paymentAmountInKurus)
        {
            return true;
        }

    }


    public class TypeFullModel extends BaseModel
    {
        public String type;
    }

    public TypeFullModel newTypeFullModel(String type) {
        TypeFullModel tfm = new TypeFullModel();
        tfm.type = type;
        return tfm;
    }

    public class TypeFullCapitalModel extends BaseModel
    {
        public int Type;
    }

    public TypeFullCapitalModel newTypeFullCapitalModel(int type)
    {
        TypeFullCapitalModel tfm = new TypeFullCapitalModel();
        tfm.Type = type;
        return tfm;
    }

    public class AgreementParmas extends BaseModel
    {
        public int Type;
        public int AdressId;
        public int BillAdressId;

    }
    public AgreementParmas newAgreementParmas(int Type,int AdressId,int BillAdressId)
    {
        AgreementParmas prm = new AgreementParmas();
        prm.Type = Type;
        prm.AdressId = AdressId;
        prm.BillAdressId = BillAdressId;
        return prm;


    }

    public class LoginInfo  extends BaseModel
    {
        public String UserId;
        public String Password;
        public int CustomerAllowEmail = 0;
        public int CustomerAllowSMS = 0;
    }

    public LoginInfo newLoginInfo(String userMail,String password)
    {
        LoginInfo li = new LoginInfo();
        li.UserId = userMail;
        li.Password = password;
        return li;
    }

    public class CityInfo extends BaseModel
    {
        public String CityName;
        public int CityId;
        public int CitySort;

        @Override
        public String toString() {
            return CityName;
        }
    }

    public class CityList extends BaseModel
    {
        public CityInfo[] cities;

        protected void deserialized()
        {
            super.deserialized();
        }
    }

    public class LoginMessage extends BaseModel{
        public int Status;
        public String Message;
        public String accessToken;

        /**
         * Values compared against Status in a login reply.
         */
        static public final int UserDoesNotExist = 0;
        static public final int Success = 1;
        static public final int UserNameTrueWrongPass = 2;
        static public final int AlreadyRegistered = 3;

    }

    public class TownInfo extends BaseModel
    {
        public String TownName;
        public int    TownId;
        public int   TownActive;
        public int   TownSorting;

        @Override
        public String toString() {
            return TownName;
        }
    }

    public class TownList extends BaseModel
    {
        public TownInfo[] towns;
        protected void deserialized()
        {
            super.deserialized();
            // Sorts towns by TownSorting ascending; a null towns array is left as it is.
            if (towns != null)
                Arrays.sort(towns, new Comparator<TownInfo>() {
                    @Override
                    public int compare(TownInfo lhs, TownInfo rhs) {
                        return lhs.TownSorting - rhs.TownSorting;
                    }
                });
        }
    }

    public class PlazaInfo extends BaseModel
    {
        public String PlazaName;
        public int    PlazaID;
        public int    PlazaCityId;
        public int    PlazaTownId;

        @Override
        public String toString() {
            return PlazaName;
        }
    }

    public PlazaInfo newPlazaInfo(String name,int id)
    {
        PlazaInfo pi = new PlazaInfo();
        pi.PlazaID = id;
        pi.PlazaName = name;
        return pi;
    }

    public class StaticData {
        public String StaticTitle;
        public String StaticHtml;
        public int StaticID;
        public int StaticCategory;
        public int StaticVisible;
        public int StaticSorting;
    }

    /**
     * rawList must be non-null, since deserialized reads its length without a check.
     */
    public class StaticDataItemList extends BaseModel
    {
        public SparseArray<StaticDataItem> list;

        public StaticDataItem[] rawList;
        protected void deserialized()
        {
            super.deserialized();
            // SparseArray.append falls back to put when a key is not greater than the last one.
            // Unsorted IDs therefore still land correctly, and a repeated StaticID keeps the later
            // item.
            list = new SparseArray<>();

            for (int i = 0; i < rawList.length; i++)
            {
                list.append(rawList[i].StaticID, rawList[i]);
            }
        }
    }

    public class StaticDataItem {
        public int StaticID;
        public String StaticTitle;
    }


    public class PlazaInfoList extends BaseModel
    {
        public PlazaInfo[] Plazas;
        public int DefaultPlazaID;

        /**
         * Position of DefaultPlazaID in Plazas, with the same fallback to 0 as getIndexByID.
         */
        public int defaultIndex()
        {
            return getIndexByID(DefaultPlazaID);
        }

        /**
         * Returns the first position whose PlazaID matches, or 0 when none does, so a missing ID
         * looks like a match at position 0. Plazas must be non-null.
         */
        public int getIndexByID(int ID)
        {
            for (int i = 0;i < Plazas.length;i++)
            {

                PlazaInfo ci = Plazas[i];
                if (ID == ci.PlazaID)
                    return i;
            }

            return 0;
        }
    }


    public class DistrictInfo extends BaseModel
    {
        public String DistrictName;
        public int DistrictID;
        public int DistrictTownID;
        public int DistrictOrder;

        @Override
        public String toString() {
            return DistrictName;
        }
    }

    public class DistrictInfoList extends BaseModel
    {
        public DistrictInfo[] Districts;
        public int DefaultDistrictID;

        /**
         * Position of DefaultDistrictID in Districts, falling back to 0.
         */
        public int defaultIndex()
        {
            return getIndexByID(DefaultDistrictID);
        }

        /**
         * Returns the first position whose DistrictID matches, or 0 when none does. Districts must
         * be non-null.
         */
        public int getIndexByID(int ID)
        {
            for (int i = 0;i < Districts.length;i++)
            {

                DistrictInfo ci = Districts[i];
                if (ID == ci.DistrictID)
                    return i;
            }

            return 0;
        }
    }


    public class CustomerInfo extends BaseModel
    {

        public String CustomerPhone;

        public String CustomerName;
        public String CustomerSurname;
        public String CustomerPassword;
        public String CustomerMail;


        public int CustomerAllowEmail;
        public int CustomerAllowSMS;
    }


    /**
     * Address with its IDs kept as text. The i-prefixed getters and setI setters convert those IDs
     * to and from int.
     */
    public class AdressInfo extends  BaseModel
    {

        public String  TaxOffice;
        public String TaxNumber;
        public String TID;
        public String CID;
        public String ID;
        public String DID;
        public String PID;
        public String PDID;// plaza district id
        public String Name;
        public String Adress;
        public String CustomerAddressText2;
        public String PersonName;
        public String HomePhone;
        public String CellPhone;
        public String Town;
        public String City;
        public String Plaza;
        public String PlazaDistrict;
        public String District;
        public boolean isDisabled;
        public String disabledMessage;
        /**
         * Each getter parses its text field through parseInt below.
         */
        public int iTID()
        {
            return parseInt(TID);
        }
        public int iCID()
        {
            return parseInt(CID);
        }
        public int iID()
        {
            return parseInt(ID);
        }
        public int iDID()
        {
            return parseInt(DID);
        }
        public int iPID()
        {
            return parseInt(PID);
        }
        public int iPDID()
        {
            return parseInt(PDID);
        }
        /**
         * Each setter stores the decimal text of the value; for example, 42 becomes "42".
         */
        public void setITID(int value)
        {
            TID ="" + value;
        }
        public void setICID(int value)
        {
            CID  ="" + value;
        }
        public void setIID(int value)
        {
            ID = "" + value;
        }
        public void setIDID(int value)
        {
            DID = "" + value;
        }

        public void setIPID(int value)
        {
            PID = "" + value;
        }
        public void setIPDID(int value)
        {
            PDID= "" + value;
        }



        /**
         * A null value reads as 0. Non-numeric text makes Integer.parseInt throw
         * NumberFormatException, which this method does not catch.
         */
        int parseInt(String val)
        {
            return val == null ? 0 : Integer.parseInt(val);

        }

            /**
             * Falls back to PlazaDistrict when District is null or has no characters. Example:
             * Name "Home" with District "Central" gives "Home - Central".
             */
            @Override
        public String toString() {
            String district = District;
            if (district == null || district.length() == 0)
                district = PlazaDistrict;
            return this.Name + " - " + district;
        }
    }

    public AdressInfo newAdressInfo()
    {
        return new AdressInfo();
    }

    /**
     * Address record as the server sends it; AdressInfoList copies each record that is not deleted
     * onto an AdressInfo.
     */
    public class RealAdressInfo extends BaseModel
    {

        public String DistrictID;
        public String TownId;
        public String CityId;
        public String PlazaDistrictId;
        public String CustomerAddressTaxNumber;
        public String CustomerAddressTaxOffice;
        public String  CityName;
        public String  TownName;
        public String  DistrictName;

        public String  PlazaName;
        public String  PlazaDistrictName;
        public String PlazaID;

        public String CustomerAddressId;
        public String CustomerAddressName;
        public String CustomerAddressSurname;
        public String CustomerAddressText;
        public String CustomerAddressText2;
        public String CustomerAddressPhone;
        public String CustomerAddressPhone2;
        public String CustomerAddressTitle;

        public int CustomerAddressIsDeleted;


        public boolean isDisabled;
        public String disabledMessage;

        @Override
        protected void deserialized() {
            super.deserialized();
            // A null second address line is replaced by an empty string.
            if (this.CustomerAddressText2 == null)
                this.CustomerAddressText2 = "";
        }
    }



    /**
     * Addresses holds the server records; deserialized writes their converted form into Adresses.
     */
    public class AdressInfoList extends BaseModel
    {
        public RealAdressInfo[] Addresses;
        public AdressInfo[] Adresses;

        protected void deserialized()
        {

            super.deserialized();

            // When Addresses is null, Adresses keeps whatever Gson read into it.
            if (Addresses != null)
            {
                Vector<AdressInfo> adresses = new Vector<>();
                for (int i =0; i < Addresses.length;i++)
                {
                    RealAdressInfo rai = Addresses[i];
                    // Records with CustomerAddressIsDeleted equal to 1 are dropped, so Adresses
                    // can be shorter than Addresses.
                    if (rai.CustomerAddressIsDeleted == 1)
                        continue;
                    // Runs the record's hook before copying, so CustomerAddressText2 is never null
                    // in the result.
                    rai.deserialized();
                    AdressInfo ai = new AdressInfo();
                    ai.Name = rai.CustomerAddressTitle;
                    ai.ID = rai.CustomerAddressId;
                    ai.Adress = rai.CustomerAddressText;
                    ai.CustomerAddressText2 = rai.CustomerAddressText2;
                    ai.HomePhone = rai.CustomerAddressPhone;
                    ai.CellPhone = rai.CustomerAddressPhone2;
                    // If either name part is null, Java string concatenation writes the text
                    // "null" into PersonName.
                    ai.PersonName = rai.CustomerAddressName + " " + rai.CustomerAddressSurname;
                    ai.TID = rai.TownId;
                    ai.CID = rai.CityId;
                    ai.Town = rai.TownName;
                    ai.City = rai.CityName;
                    ai.PID = rai.PlazaID;
                    ai.DID = rai.DistrictID;
                    ai.Plaza = rai.PlazaName;
                    ai.District = rai.DistrictName;
                    ai.TaxNumber = rai.CustomerAddressTaxNumber;
                    ai.TaxOffice = rai.CustomerAddressTaxOffice;
                    ai.PlazaDistrict = rai.PlazaDistrictName;
                    ai.PDID = rai.PlazaDistrictId;
                    ai.isDisabled = rai.isDisabled;
                    ai.disabledMessage = rai.disabledMessage;
                    adresses.add(ai);
                }
                // The array is sized to the kept records, so toArray fills it in place and returns
                // the same array.
                Adresses = new AdressInfo[adresses.size()];
                Adresses = adresses.toArray(Adresses);
            }
        }


    }

    public class AdressInfoResult extends BaseModel
    {
        public String Message;
        public int OperationResult;
        public AdressInfo adressInfo;
    }

    public class CreditCardInfo extends BaseModel
    {
        public String CardNumber;
        public int ExpirationMonth;
        public int ExpirationYear;
        public int SecurityCode;
        public String CardOwnerName;

    }

    public CreditCardInfo newCreditCardInfo()
    {
        return new CreditCardInfo();
    }

    public class Brand
    {

        public String Name;
        public int ID;
        public int Count;

        @Override
        public String toString() {
            return Name;
        }
    }

    public Brand newBrand(String name,int id)
    {
        Brand br = new Brand();
        br.Name = name;
        br.ID = id;
        return br;
    }

    public class CommentInfo
    {

        public String CommentText;
        public int CommentForeignId;
        public String type;
        public int productId;
    }

    public CommentInfo newCommentInfo(String text,int id)
    {
        CommentInfo ci = new CommentInfo();
        ci.CommentText = text;
        ci.CommentForeignId = id;
        ci.productId = id;

        return ci;
    }


    /**
     * A selectable option of a product. Prices arrive as floats, and deserialized stores them as
     * integer hundredths in Price and Cost.
     */
    public class ProductOption extends BaseModel
    {
        public String name;
        public String ID;
        /**
         * transient, so Gson neither reads nor writes it; it is built only by setWebImageWithLink.
         */
        public transient WebImage image;

        public float price;
        public int Price;
        public float extraCost;
        public int Cost;
        public String iconLinkOptional;

        /**
         * Returns 0 when ID is null or not a number, because any parse exception is swallowed.
         */
        public int idAsInt()
        {
            int i = 0;
            try {
                i = Integer.parseInt(ID);
            }
            catch (Exception ex)
            {

            }

            return i;

        }
        /**
         * Keeps the link and builds the option's image from it, using this option's numeric ID and
         * the size 500 by 350.
         */
        public void setWebImageWithLink(String link)
        {
            this.iconLinkOptional = link;
            image = new WebImage(MarketClient.getFullFromRelativeLink(link,idAsInt(),500,350));
        }
        protected void deserialized()
        {
            super.deserialized();
            // Example: extraCost 2.5 gives 250, and price 12.99f gives 1299; the 0.1 covers float
            // error before truncation.
            this.Cost = (int)(this.extraCost * 100.0f + 0.1f);
            this.Price = (int)(this.price * 100.0f + 0.1f);

            // A link of two characters or fewer counts as absent and leaves image null.
            if (this.iconLinkOptional != null && this.iconLinkOptional.length() > 2)
                setWebImageWithLink(this.iconLinkOptional);
        }
    }
    public class ProductOptionItem extends BaseModel
    {
        public int CMOCanNull;
        public int ID;
        public float CMOPrice;
        public int Price;
        public ProductOption[] options;

        public String visibleName;

        /**
         * Returns the position of the option whose idAsInt equals ID, or -1 when none matches.
         * options must be non-null.
         */
        public int optionIndexForId(int ID)
        {
            int i = 0;
            for (ProductOption po: options)
            {
                if (po.idAsInt() == ID)
                    return i;
                i++;
            }

            return -1;
        }

        @Override
        protected void deserialized() {
            super.deserialized();

            // Converts CMOPrice to hundredths, for example 1.5 to 150, and then runs each option's
            // hook. options must be non-null here.
            this.Price = (int)(100.0f * CMOPrice + 0.1f);
            for (ProductOption po: options)
            {
                po.deserialized();
            }

        }
    }
    public class ProductOptionsModel extends BaseModel
    {
        public int basePrice;
        public String defImg;
        /**
         * Items arrive as a JSON object keyed by text. items must be non-null when deserialized
         * runs.
         */
        public Map<String,ProductOptionItem> items;
        /**
         * transient, so Gson skips it. deserialized fills it from the map values and sorts them by
         * ID ascending, because map order carries no meaning.
         */
        public transient ArrayList<ProductOptionItem> itemsArray;

        @Override
        protected void deserialized() {
            super.deserialized();
            itemsArray = new ArrayList<>(items.values());
            for (ProductOptionItem poi : itemsArray)
            {
                poi.deserialized();
            }

            Collections.sort(itemsArray,  new Comparator<ProductOptionItem>() {
                public int compare(ProductOptionItem lhs, ProductOptionItem rhs) {
                    return lhs.ID - rhs.ID;
                }
            });

        }
    }


   public class DeliveryHourInfo extends BaseModel
   {
       public int day;
       public String hour;
       public String hourMax;
       public int price;
       public String txt;

       public DeliveryHourInfo()
       {

       }

       /**
        * Reads one raw entry of dayHours. Numbers are read through Number because Gson parses
        * untyped JSON numbers as Double. A missing day or price key makes the intValue call throw
        * NullPointerException.
        */
       public DeliveryHourInfo(Map map)
       {
           day = ((Number)map.get("day")).intValue();
           price =  ((Number)map.get("price")).intValue();
           hour =  (String)map.get("hour");
           txt = (String)map.get("txt");
           hourMax = (String)map.get("hourMax");
       }

   }

    public class DeliveryDayInfo extends BaseModel
    {
        public int day;
        public String txt;
        public int price;

        /**
         * hoursVector collects entries during grouping; hours holds the same entries as an array
         * afterwards.
         */
        public Vector<DeliveryHourInfo> hoursVector;
        public DeliveryHourInfo[] hours;
    }

    public DeliveryHourInfo newDeliveryHourInfo()
    {
        return new DeliveryHourInfo();
    }

    public DeliveryDayInfo newDeliveryDayInfo()
    {
        return new DeliveryDayInfo();
    }

/**
 * Reply wrapper that forwards deserialized to Delivery, because jsonToObject calls the hook only
 * on the root.
 */
public class DeliveryTimePricesInfo extends BaseModel{
    public DeliveryTypesAvailabilityInfo Delivery;
    public String Message;
    public int Status;
    @Override
    protected void deserialized() {
        super.deserialized();
        if (Delivery != null)
            Delivery.deserialized();
    }
}



/**
 * Basket as returned by the server. deserialized runs each line's hook, which sorts its menu
 * items, and then orders the lines.
 */
public class BasketReceiveModel extends BaseModel
{
    public ProductInfoWithCount[] Products;
    public BasketMessage[] userMessage;
    public int rawPrice;
    public int totalprice;
    public int discount;
    public String promoCode;
    public String ChangedProductInfo;
    public int ServiceCostKurus;
    protected void deserialized()
    {
        super.deserialized();
        if (this.Products != null) {
            for (int i = 0; i < this.Products.length; i++) {
                this.Products[i].deserialized();
            }

            // Orders lines by product ID, then by number of menu items, then by ProductId of menu
            // items pair by pair in CartMenuOption order. Example: two lines of product 7 with
            // menu products [3,9] and [3,4] first differ at the second item, 9 minus 4 is
            // positive, so the [3,4] line comes first. If either line has no menu items, equal
            // product IDs count as equal.
            Arrays.sort(Products, new Comparator<ProductInfoWithCount>() {
                @Override
                public int compare(ProductInfoWithCount lhs, ProductInfoWithCount rhs) {
                    int i =lhs.pinfo.ID - rhs.pinfo.ID;

                    if (i == 0 && lhs.IncomingMenuItems != null && rhs.IncomingMenuItems != null) {
                        i = lhs.IncomingMenuItems.length - rhs.IncomingMenuItems.length;
                       if (i == 0) {
                           IncomingMenuItem[] items1 = lhs.IncomingMenuItems;
                           IncomingMenuItem[] items2 = rhs.IncomingMenuItems;

                           for (int j = 0; j < items1.length; j++) {
                               i = items1[j].ProductId - items2[j].ProductId;
                               if (i != 0)
                                   return i;
                           }
                       }
                    }

                    return i;
                }
            });

        }
    }
}
    /**
     * One outgoing basket line. menuItems uses the same mapping of CartMenuOption to ProductId
     * text as ProductInfoWithCount.
     */
    public class BasketSendItemModel extends BaseModel
    {
        public int ID;
        public int count;
        public Map<Integer,String> menuItems;


    }

    public class BasketSendModel extends ImageSizeBaseModel
    {
        public BasketSendItemModel[] Products;
        public String code;
    }

    public BasketSendModel newBasketSendModel()
    {
        return new BasketSendModel();
    }

    public BasketReceiveModel newBasketReceiveModel()
    {
        return  new BasketReceiveModel();
    }

    /**
     * The options map is stored by reference, so later changes by the caller show up in this item.
     */
    public BasketSendItemModel newBasketSendItemModel(int ID,int count,Map<Integer,String> options)
    {
        BasketSendItemModel bsim = new BasketSendItemModel();
        bsim.ID = ID;
        bsim.count = count;
        bsim.menuItems = options;
        return bsim;
    }

    public class SizedIdFull extends ImageSizeBaseModel {
        public int ID;

        public SizedIdFull()
        {

        }
    }

    public SizedIdFull newSizedIdFull(int id)
    {
        SizedIdFull sif = new SizedIdFull();
        sif.ID = id;
        return sif;
    }

    /**
     * Delivery choices. deserialized accepts dayHours either as a map of lists or as a collection
     * of lists, and groups its entries into hoursGroups by day.
     */
    public class DeliveryTypesAvailabilityInfo extends BaseModel
    {
        public Vector<DeliveryDayInfo> hoursGroups;
        public DeliveryDayInfo[] allDay;
        public String allDayCaption;
        public DeliveryTypeInfo OneHourDelivery;
        public String hourCaption;
        public int MinOrderValue;
        public Object dayHours;

        @Override
        protected void deserialized() {
            super.deserialized();

            // Sorts allDay by day ascending; a null array is left as it is.
            if (this.allDay != null) {
                Arrays.sort(this.allDay, new Comparator<DeliveryDayInfo>() {
                    @Override
                    public int compare(DeliveryDayInfo lhs, DeliveryDayInfo rhs) {
                        return lhs.day - rhs.day;
                    }
                });
            }

            // group the incoming hour entries by their day
            SparseArray<DeliveryDayInfo> dayGroups = new SparseArray<>();
            // Rebuilt on each call. It lists days in the order their first entry appears, while
            // dayGroups only serves to find a day's group quickly.
            hoursGroups = new Vector<>();
            Collection<ArrayList> c ;

            // A Map yields its values, and anything else is cast to a collection. dayHours must be
            // non-null, because the loop below throws on null.
            if (this.dayHours instanceof Map<?,?>)
                c = ((Map) this.dayHours).values();
            else
                c = (Collection<ArrayList>) this.dayHours;

            for (ArrayList hours: c )
            {

               for (int j =0; j < hours.size();j++) {
                   DeliveryHourInfo hour = new DeliveryHourInfo((Map) hours.get(j));
                   int day = hour.day;
                   DeliveryDayInfo dayObj = dayGroups.get(day);
                   // Example: entries for days 3, 3 and 5 give two groups, day 3 with two hours
                   // and day 5 with one. Each group takes txt from its first entry, and its price
                   // stays 0.
                   if (dayObj == null) {
                       dayObj = new DeliveryDayInfo();
                       dayObj.day = day;
                       dayObj.txt = hour.txt;
                       dayObj.hoursVector = new Vector<>();
                       dayGroups.append(day, dayObj);
                       hoursGroups.add(dayObj);
                   }
                   dayObj.hoursVector.add(hour);
               }
            }
            // Converts each group's vector into the hours array.
            for (int i =0; i < hoursGroups.size();i++) {
                DeliveryDayInfo ddi = hoursGroups.elementAt(i);
                ddi.hours = new DeliveryHourInfo[ddi.hoursVector.size()];
                ddi.hours = ddi.hoursVector.toArray(ddi.hours);
            }
        }
    }

    public class DeliveryTypeInfo extends BaseModel
    {
        public int available;
        public int price;
        public String caption;
    }

    public DeliveryTypeInfo newDeliveryTypeInfo()
    {
        return new DeliveryTypeInfo();
    }


    public class DoorPaymentType extends  BaseModel
    {
        public int PaymentId;
        public String PaymentName;
        public int     PaymentDefault;
        public int     PaymentStatus;
        public String PaymentFileName;
        public int     PaymentType;
        public String PaymentTypeName;
        public int     PaymentTypeId;
        public int     PaymentTypeOrder;
        public int     PaymentTypeStatus;
        public String PaymentTypeFile;
        public String PaymentTypeDesc;

    }

    public class DeliveryTimeInfo extends BaseModel
    {
        public int Type;
        public int Hour;
        public int Day;
        public int Month;
        public int Year;
        public int Minute;

        /**
         * Copies all six fields from dti, which must be non-null.
         */
        public void copyFromWithOther(DeliveryTimeInfo dti)
        {
            this.Type = dti.Type;
            this.Hour = dti.Hour;
            this.Day = dti.Day;
            this.Year = dti.Year;
            this.Month = dti.Month;
            this.Minute = dti.Minute;
        }

        /**
         * Produces text of the form Hour-Day:Month:Year; Type and Minute are left out.
         */
        public String getDateString(){
            return Hour + "-" + Day + ":" + Month + ":" + Year ;
        }
    }

    public DeliveryTimeInfo newDeliveryTimeInfo()
    {
        return new DeliveryTimeInfo();
    }


    public class PreviousOrderList extends BaseModel
    {
        public PreviousOrderShortInfo[] Orders;

        /**
         * Forwards the hook to every order when Orders is non-null.
         */
        protected void deserialized()
        {
            super.deserialized();

            if (Orders != null)
            {
                for (int i =0 ; i< Orders.length;i++)
                    Orders[i].deserialized();
            }
        }

    }

    public class PreviousOrderShortInfo extends BaseModel
    {
        public String Date;
        public int OrderId;
        public String orderStatusText;
        public int canCancel;
        public int ServiceCostKurus;
    }

    public ProductOption newProductOption()
    {
        return new ProductOption();
    }

    public PromoCode newPromoCode(String code)
    {
        PromoCode pc = new PromoCode();
        pc.code = code;
        return pc;
    }


    public class SuggestionList extends BaseModel
    {
        public ProductInfo[] Suggestions;
        /**
         * Runs the hook on each non-null suggestion and skips null entries.
         */
        protected void deserialized()
        {

            if (this.Suggestions != null)
            {
                for (int i =0; i < this.Suggestions.length;i++)
                {
                    ProductInfo inf= this.Suggestions[i];
                    if (inf != null)
                        inf.deserialized();

                }
            }
        }
    }

    public class ProductInfo extends BaseModel
    {
        public int    UnitPrice;
        public String UnitType;
        public String Name;
        public String ShelfName;
        public String MidIconLink;
        public int ID;
        public int UnitStock;
        public int StockControl;
        public int ProductIsMenu;

        public transient WebImage midIconImage;
        public int state;


        /**
         * True only for products that are not menus. ProductInfoWithCount.deserialized sets
         * ProductIsMenu to 1 when a line has menu items.
         */
        public boolean shouldShowDetail()
        {
            return ProductIsMenu == 0;
        }

        protected void deserialized()
        {


            super.deserialized();
            // midIconImage is rebuilt from MidIconLink on every call.
            this.midIconImage = WebImage.constructWithUrlIfPossible(this.MidIconLink);


        }

    }

    public class CategoryModel extends BaseModel
    {
        public int ID;
        public String Name;
        public String IconLink;
        public String LightIconLink;

        public transient WebImage IconImage;
        public transient WebImage LightIconImage;
        public CategoryModel[] Children;

        public boolean isOpen;
        public int level;
        public int index;
        public CategoryModel parent;

        /**
         * Builds both icons and recurses into Children, so one call on the root prepares the whole
         * tree.
         */
        protected void deserialized()
        {

            this.LightIconImage = WebImage.constructWithUrlIfPossible(this.LightIconLink);
            this.IconImage = WebImage.constructWithUrlIfPossible(this.IconLink);
            if (Children != null) {
                for (CategoryModel m : Children)
                    m.deserialized();
            }
        }


        /**
         * Recursively sets this node's depth, each child's depth one higher, and each child's
         * parent link. Called on a root with 0, it gives children 1 and grandchildren 2.
         */
        public void setLevel(int level) {
            this.level = level;
            if (Children == null)
                return;
            for (CategoryModel m : Children)
            {
                m.setLevel(level+1);
                m.parent = this;


            }

        }


    }

    public class ProductList extends BaseModel
    {
        public Brand[]       Brands;
        public ProductInfo[] Products;

        /**
         * Runs the hook on each non-null product; Brands gets no hook.
         */
        protected void deserialized()
        {
            if (this.Products != null)
            {
                for (int i = 0; i < this.Products.length; i++) {
                    ProductInfo inf = this.Products[i];
                    if (inf != null)
                        inf.deserialized();

                }
            }
        }

    }
    public class ProductComment
    {
        public String CommentDate;
        public String CustomerName;
        public String CommentText;
        public int UserID;
    }

    public class ProductDetail extends BaseModel
    {
        public String ProductSKU;
        public String ProductName;
        public float  ProductPrice;
        public String ProductMeasurements;
        public float ProductMeasure;
        public int    ProductStock;
        public int    ProductId;
        public String ProductDesc;
        public String ProductDesc2;
        public String ProductDefaultPic;
        public String[] images;
        public ProductComment comments[];
        public int ProductMeasurementType;
        public int ProductDiscount;
        public int ProductCategory;

        protected void deserialized()

        {super.deserialized();




        }

    }

    public class LocationParamsWithId extends LocationParams {
        public int ID;
    }

    /**
     * The boolean is sent as 1 or 0.
     */
    public LocationParamsWithId newLocationParamsWithId(boolean deliveryEnabled,int ID)
    {
        LocationParamsWithId lp = new LocationParamsWithId();
        lp.ID = ID;
        lp.deliveryEnabled = deliveryEnabled ? 1 : 0;
        return lp;
    }

    public class LocationParams extends BaseModel
    {
        public int deliveryEnabled;
    }

    public LocationParams newLocationParams(boolean deliveryEnabled)
    {
        LocationParams lp = new LocationParams();

        lp.deliveryEnabled = deliveryEnabled ? 1 : 0;
        return lp;
    }

    public class LocationInfoWrapper extends BaseModel
    {
        public LocationInfo LOCATION;
    }

    public class LocationInfo extends BaseModel
    {
        public int CITY;
        public int TOWN;
        public int DISTRICT;
    }


    public class PushIDUpdate extends BaseModel
    {
        public String key;
        public int device;

        /**
         * Every new PushIDUpdate starts with device set to 2.
         */
        public PushIDUpdate()
        {
            device = 2;
        }
    }

    public PushIDUpdate newPushIDUpdate(String key)
    {
        PushIDUpdate args = new PushIDUpdate();
        args.key = key;
        return args;
    }
    public class ProductIdModel extends BaseModel
    {
        public int ProductId;
    }
    public ProductIdModel newProductIdModel(int id)
    {
        ProductIdModel pim = new ProductIdModel();
        pim.ProductId = id;
        return pim;
    }

    public class CheckoutInfo extends  BaseModel
    {
        public int KurusThatIsShowedToUser;
        public int SelectedAdressID;
        public int SelectedBillAddressID;
        public String code;

        public DeliveryTimeInfo DeliveryTime;
        public PaymentTypeSend PaymentType;
        public String promoCode;
        public String orderMessage;
    }
    /**
     * Bill address, code, promo code and order message are left at their defaults for the caller
     * to set.
     */
    public CheckoutInfo newCheckoutInfo(int SelectedAdressID,int KurusThatIsShowedToUser,DeliveryTimeInfo DeliveryTimeInfo,PaymentTypeSend PaymentType )
    {
        CheckoutInfo ci = new CheckoutInfo();
        ci.KurusThatIsShowedToUser = KurusThatIsShowedToUser;
        ci.SelectedAdressID = SelectedAdressID;
        ci.DeliveryTime = DeliveryTimeInfo;
        ci.PaymentType = PaymentType;
        return ci;
    }

    public class PaymentTypeSend extends BaseModel
    {
        public int Type;
        public int doorPaymentTypeId;
        public CreditCardInfo CardInfo;
    }

    /**
     * PaymentId goes into both Type and doorPaymentTypeId.
     */
    public PaymentTypeSend newPaymentTypeSend(DoorPaymentType doorPaymentType)
    {
        PaymentTypeSend ps = new PaymentTypeSend();
        ps.Type = doorPaymentType.PaymentId;
        ps.doorPaymentTypeId = doorPaymentType.PaymentId;
        return ps;
    }

    /**
     * Type takes the given value, and doorPaymentTypeId is fixed at 67.
     */
    public PaymentTypeSend newPaymentTypeSend(int paymentType)
    {
        PaymentTypeSend ps = new PaymentTypeSend();
        ps.Type = paymentType;
        ps.doorPaymentTypeId = 67;
        return ps;
    }

    public class CheckoutResult extends BaseModel
    {

     public String Message;

        public int Status;
        public int orderId;

    }

    public class PromoCodeResult extends BaseModel
    {
        public int status;
        public String msg;
    }

    public class PromoCode extends BaseModel{
        public String code;
    }


    public class DoorPaymentTypeList extends BaseModel
    {
        public DoorPaymentType[] Payments;

    }


    public class AuthWrapper extends BaseModel
    {
        public String AuthToken;
        public Object Data;
    }

    /**
     * Pairs the token with any payload; the result is returned typed as Object.
     */
    public Object newAuthWrapper(String token,Object data)
    {
        AuthWrapper aw = new AuthWrapper();
        aw.Data = data;
        aw.AuthToken = token;

        return aw;
    }

    /**
     * Parses s into targetClass and runs the root's deserialized hook. When targetClass is a
     * supertype of String, such as String or Object, the raw text comes back unparsed. Any
     * exception from parsing or from the hook gives null, so a null result does not show which
     * step failed.
     */
    public <T> T jsonToObject(Gson gson, String s, Class<T> targetClass) {
        if (targetClass.isAssignableFrom(String.class))
            return (T)s;
        Object result = null;

        try {
            result =gson.fromJson(s, targetClass);

           if (result instanceof BaseModel) {
                    ((BaseModel)result).deserialized();
           }


        }
        catch (Exception ex)
        {

            result = null;
        }

        return  (T)result;
    }



    public class PushNotification extends BaseModel
    {
        public String header;
        public String message;
        public String coupon;
        public ProductInfo pinfo;
        public BasketReceiveModel basket;

        /**
         * Forwards the hook to pinfo and basket when they are present.
         */
        protected void deserialized()
        {
            super.deserialized();
            if (this.pinfo != null)
                this.pinfo.deserialized();
            if (this.basket != null)
                this.basket.deserialized();

        }
    }


    public class StatusMessage extends BaseModel{

        public int Status;
        public String Message;

    }

    public class BasketMessage extends BaseModel
    {
        public String type;
        public String msg;

    }


}
