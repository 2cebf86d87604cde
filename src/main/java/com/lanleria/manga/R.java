package com.lanleria.manga;

public final class R {
  private R() {}

  public static final class layout {
    private layout() {}

    public static int activity_detail = 0x7f0b001c;

    public static int activity_home = 0x7f0b001d;

    public static int activity_login = 0x7f0b001e;

    public static int activity_reader = 0x7f0b001f;

    public static int fragment_downloads = 0x7f0b0030;

    public static int fragment_grid = 0x7f0b0031;

    public static int fragment_library = 0x7f0b0032;

    public static int fragment_profile = 0x7f0b0033;

    public static int item_chapter = 0x7f0b0034;

    public static int item_download = 0x7f0b0035;

    public static int item_manga_card = 0x7f0b0036;

    public static int item_page = 0x7f0b0037;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_round = 0x7f0e0001;
  }

  public static final class drawable {
    private drawable() {}

    public static int bg_cover_placeholder = 0x7f07007a;

    public static int bg_input = 0x7f07007b;

    public static int ic_check = 0x7f070090;

    public static int ic_launcher_background = 0x7f070094;

    public static int ic_launcher_foreground = 0x7f070095;

    public static int ic_nav_download = 0x7f07009d;

    public static int ic_nav_favorite = 0x7f07009e;

    public static int ic_nav_library = 0x7f07009f;

    public static int ic_nav_profile = 0x7f0700a0;

    public static int ic_nav_readlist = 0x7f0700a1;
  }

  public static final class color {
    private color() {}

    public static int black = 0x7f050021;

    public static int nex_bg = 0x7f0502d0;

    public static int nex_border = 0x7f0502d1;

    public static int nex_brand = 0x7f0502d2;

    public static int nex_brand_dark = 0x7f0502d3;

    public static int nex_muted = 0x7f0502d4;

    public static int nex_surface = 0x7f0502d5;

    public static int nex_text = 0x7f0502d6;

    public static int purple_200 = 0x7f0502e1;

    public static int purple_500 = 0x7f0502e2;

    public static int purple_700 = 0x7f0502e3;

    public static int teal_200 = 0x7f0502f0;

    public static int teal_700 = 0x7f0502f1;

    public static int white = 0x7f0502f4;
  }

  public static final class id {
    private id() {}

    public static int author = 0x7f080053;

    public static int bottomNav = 0x7f08005f;

    public static int btnChangePassword = 0x7f080064;

    public static int btnClose = 0x7f080065;

    public static int btnContinue = 0x7f080066;

    public static int btnDownload = 0x7f080067;

    public static int btnDownloadAll = 0x7f080068;

    public static int btnFavorite = 0x7f080069;

    public static int btnLogin = 0x7f08006a;

    public static int btnLogout = 0x7f08006b;

    public static int btnManage = 0x7f08006c;

    public static int btnNext = 0x7f08006d;

    public static int btnPrev = 0x7f08006e;

    public static int btnReadlist = 0x7f08006f;

    public static int btnRequest = 0x7f080070;

    public static int btnTheme = 0x7f080071;

    public static int chapterLabel = 0x7f08007f;

    public static int chapterMeta = 0x7f080080;

    public static int chapterTitle = 0x7f080081;

    public static int chapters = 0x7f080082;

    public static int cover = 0x7f080098;

    public static int description = 0x7f0800a5;

    public static int empty = 0x7f0800c4;

    public static int emptyChapters = 0x7f0800c5;

    public static int heading = 0x7f0800e8;

    public static int inputPassword = 0x7f0800f8;

    public static int inputUsername = 0x7f0800f9;

    public static int meta = 0x7f080126;

    public static int name = 0x7f080148;

    public static int nav_downloads = 0x7f080149;

    public static int nav_favorites = 0x7f08014a;

    public static int nav_host = 0x7f08014b;

    public static int nav_library = 0x7f08014c;

    public static int nav_profile = 0x7f08014d;

    public static int nav_readlist = 0x7f08014e;

    public static int offlineBanner = 0x7f080162;

    public static int page = 0x7f080177;

    public static int pages = 0x7f080178;

    public static int progress = 0x7f080188;

    public static int readerBottom = 0x7f08018d;

    public static int readerTop = 0x7f08018e;

    public static int recycler = 0x7f080190;

    public static int role = 0x7f080197;

    public static int rowText = 0x7f080199;

    public static int scroll = 0x7f0801a0;

    public static int search = 0x7f0801a5;

    public static int status = 0x7f0801d4;

    public static int swipe = 0x7f0801da;

    public static int switchAuto = 0x7f0801db;

    public static int title = 0x7f0801fb;

    public static int toolbar = 0x7f0801ff;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f10001c;

    public static int auto_download = 0x7f10001e;

    public static int change_password = 0x7f10002c;

    public static int close = 0x7f100031;

    public static int continue_reading = 0x7f100032;

    public static int download_all = 0x7f100033;

    public static int download_chapter = 0x7f100034;

    public static int downloads = 0x7f100035;

    public static int favorite_add = 0x7f10003b;

    public static int favorite_remove = 0x7f10003c;

    public static int favorites = 0x7f10003d;

    public static int library = 0x7f100041;

    public static int login_subtitle = 0x7f100042;

    public static int login_title = 0x7f100043;

    public static int logout = 0x7f100044;

    public static int next = 0x7f1000a9;

    public static int no_chapters = 0x7f1000aa;

    public static int no_downloads = 0x7f1000ab;

    public static int no_favorites = 0x7f1000ac;

    public static int no_readlist = 0x7f1000ad;

    public static int no_titles = 0x7f1000ae;

    public static int not_available_offline = 0x7f1000af;

    public static int offline_mode = 0x7f1000b0;

    public static int password = 0x7f1000b1;

    public static int prev = 0x7f1000b7;

    public static int profile = 0x7f1000b8;

    public static int readlist = 0x7f1000b9;

    public static int readlist_add = 0x7f1000ba;

    public static int readlist_remove = 0x7f1000bb;

    public static int request_title = 0x7f1000bc;

    public static int search_titles = 0x7f1000be;

    public static int sign_in = 0x7f1000c4;

    public static int theme = 0x7f1000c6;

    public static int update_available = 0x7f1000c7;

    public static int username = 0x7f1000c8;
  }

  public static final class integer {
    private integer() {}

    public static int library_span = 0x7f090009;
  }

  public static final class menu {
    private menu() {}

    public static int bottom_nav = 0x7f0d0000;
  }

  public static final class style {
    private style() {}

    public static int Theme_NexManga = 0x7f110271;

    public static int Theme_NexManga_Reader = 0x7f110272;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    public static int file_paths = 0x7f130002;

    public static int network_security_config = 0x7f130003;
  }
}
